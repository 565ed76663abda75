/*
 * Raises an activity window's brightness above the system setting and can later clear that
 * override. The update compares the requested 0..1 fraction with the system brightness and only
 * sets the window override when the request is higher; the restore puts the window back on system
 * brightness.
 */
package unnamed

import android.app.Activity
import android.provider.Settings
import android.view.WindowManager
import androidx.annotation.MainThread

object BrightnessUtils {
    @MainThread
    fun updateScreenBrightness(activity: Activity?, brightnessPercent: Float) {
        try {
            // Returns without effect when the activity or its window is null.
            val attributes = activity?.window?.attributes ?: return
            // Only raise the brightness, never dim below the system setting
            if(getCurrScreenBrightness(activity) >= brightnessPercent) {
                return
            }
            attributes.screenBrightness = brightnessPercent
            // The attributes must be assigned back for the window to apply the change.
            activity.window?.attributes = attributes
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // System brightness (0..255) scaled to 0..1
    fun getCurrScreenBrightness(activity: Activity):Float {
        // Falls back to 125 if the setting is missing; for example, 255 gives 1.0.
        return Settings.System.getInt(
            activity.contentResolver,
            Settings.System.SCREEN_BRIGHTNESS,
            125
        ) * 1.0f / 255
    }
    fun restoreLastBrightness(activity: Activity) {
        try {
            val attributes = activity.window?.attributes ?: return
            // Clears the override, so the window follows system brightness again.
            attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            activity.window?.attributes = attributes
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
