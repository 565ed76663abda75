/*
 * Startup Runnable that initializes UteClipManager with the application context; the @Task
 * annotation supplies its name, process pattern and priority.
 */
package tmall.campus.and.cliprecorder.init

import com.tmall.campus.utils.AppInfo
import com.tmall.ighw.wireless.task.annotations.Task
import tmall.campus.and.cliprecorder.UteClipManager

@Task(
    name = "clip_recorder",
    procNamePattern = "[a-zA-Z.]+",
    priority = 5,
    keyJob = false
)
class ClipRecorderJob : Runnable {

    override fun run() {
        UteClipManager.init(AppInfo.getAppContext())
    }
}
