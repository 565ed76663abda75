/*
 * Loads every task the TaskLoader builds for the application into a list and checks that it holds
 * at least one ClipRecorderJob and at least one AiNoteInitJob.
 */
package com.tmall.campus.ainote.init;

import android.app.Application;

import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import tmall.campus.and.cliprecorder.init.ClipRecorderJob;

import static org.junit.Assert.assertTrue;

/** The launch task lists hold the clip recorder's SDK init and the AI note device init, so both run at the start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceTaskListTest {

    @Test
    public void clipAndNoteDeviceJobsAreInTheTaskLists() {
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(RuntimeEnvironment.getApplication()).loadInto(tasks);
        boolean clip = false;
        boolean device = false;
        for (Runnable task : tasks) {
            // Using |= keeps each flag true once any task matches, so the order of the tasks and
            // any duplicates do not matter.
            clip |= task instanceof ClipRecorderJob;
            device |= task instanceof AiNoteInitJob;
        }
        assertTrue("clip_recorder is in no task list", clip);
        assertTrue("ai_note_device is in no task list", device);
    }
}
