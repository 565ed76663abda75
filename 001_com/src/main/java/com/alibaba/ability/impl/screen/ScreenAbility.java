// Stand-in for the Mega ability SDK's screen ability ("screen" in the ability map; kept beside the repo's own ability
// pieces, through ScreenAbilityWrapper), over the platform: the calling page's window (keep-on flag, brightness,
// FLAG_SECURE against capture, requested orientation), the display metrics, the status-bar height, screenshots
// (new pictures in MediaStore) and configuration changes. Brightness is 0 to 1, sizes are pixels.
package com.alibaba.ability.impl.screen;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.ability.MegaUtils;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.ability.AbsScreenAbility;
import com.taobao.android.abilityidl.ability.IScreenChangeEvents;
import com.taobao.android.abilityidl.ability.ScreenParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-instance state is two listener slots: one screenshot observer and one configuration
 * listener, each replaced when it is set again.
 */
public class ScreenAbility extends AbsScreenAbility {
    /**
     * Observer on MediaStore images. It is registered on the application context, so it is not
     * tied to the calling page.
     */
    private ContentObserver captureObserver;
    /**
     * Configuration listener, registered on the application context like the observer.
     */
    private ComponentCallbacks orientationCallbacks;

    @Override
    public Result<Object, ErrorResult> keepOn(IAbilityContext context, ScreenParams params) {
        // Only an explicit true keeps the screen on; null or false clears the flag.
        return onWindow(context, activity -> {
            if (Boolean.TRUE.equals(params.keepOn)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    @Override
    public Result<Map<String, Object>, ErrorResult> getOrientation(IAbilityContext context) {
        Map<String, Object> data = new HashMap<>();
        // Read from the calling page when one is found, else from the env or app context. Any
        // orientation that is not landscape, square or undefined included, reads as portrait.
        data.put("orientation", orientation(context(context)));
        return new Result<>(data, null);
    }

    @Override
    public Result<Map<String, Object>, ErrorResult> getInfo(IAbilityContext context) {
        Context c = context(context);
        // Sizes come from the chosen context's display metrics in pixels; density is the scale,
        // e.g. 2.75 means 1 dp is 2.75 px.
        DisplayMetrics metrics = c.getResources().getDisplayMetrics();
        Map<String, Object> data = new HashMap<>();
        data.put("width", metrics.widthPixels);
        data.put("height", metrics.heightPixels);
        data.put("density", metrics.density);
        data.put("statusBarHeight", statusBarHeight(c));
        data.put("orientation", orientation(c));
        return new Result<>(data, null);
    }

    @Override
    public Result<Map<String, Object>, ErrorResult> getStatusBarHeight(IAbilityContext context) {
        Map<String, Object> data = new HashMap<>();
        data.put("statusBarHeight", statusBarHeight(context(context)));
        return new Result<>(data, null);
    }

    @Override
    public Result<Map<String, Object>, ErrorResult> getBrightness(IAbilityContext context) {
        Activity activity = activity(context);
        // With no page, or with a window brightness below 0 (the platform's follow-the-system
        // value), the system setting is read instead.
        float brightness = activity == null ? -1f : activity.getWindow().getAttributes().screenBrightness;
        if (brightness < 0) {
            // System brightness runs 0 to 255 and is scaled to 0 to 1. For example, 128, the
            // default used when the setting is missing, gives about 0.502.
            brightness = Settings.System.getInt(context(context).getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128) / 255f;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("brightness", brightness);
        return new Result<>(data, null);
    }

    @Override
    public Result<Object, ErrorResult> setBrightness(IAbilityContext context, ScreenParams params) {
        // The range is checked before any window work, and both ends are allowed. For example, 1
        // passes while 1.2 or null answers a parameter error.
        if (params.brightness == null || params.brightness < 0 || params.brightness > 1) {
            return new Result<>(null, ErrorResult.StandardError.paramsInvalid("brightness is 0 to 1"));
        }
        return onWindow(context, activity -> {
            // Changes only this window's brightness, not the system setting; the attributes must
            // be set back on the window for the change to apply.
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.screenBrightness = params.brightness;
            activity.getWindow().setAttributes(attributes);
        });
    }

    @Override
    public Result<Object, ErrorResult> setCaptureEnabled(IAbilityContext context, ScreenParams params) {
        return onWindow(context, activity -> {
            // Only an explicit false blocks capture with FLAG_SECURE. Null or true clears the
            // flag, so a missing enabled allows capture again.
            if (Boolean.FALSE.equals(params.enabled)) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    @Override
    public Result<Object, ErrorResult> setOrientation(IAbilityContext context, ScreenParams params) {
        int requested;
        // An unknown or missing orientation answers an error before any page lookup. auto maps to
        // UNSPECIFIED, which lets the system choose.
        if ("portrait".equals(params.orientation)) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equals(params.orientation)) {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("auto".equals(params.orientation)) {
            requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            return new Result<>(null, ErrorResult.StandardError.paramsInvalid("orientation is portrait, landscape or auto"));
        }
        return onWindow(context, activity -> activity.setRequestedOrientation(requested));
    }

    @Override
    public void setCaptureListener(IAbilityContext context, IScreenChangeEvents events) {
        // The application context is used for registration, and the unset methods use the
        // application context too, so the same observer can be found again.
        Context c = context(context).getApplicationContext();
        // Drops any earlier observer first, so only the newest events receiver hears picture
        // changes.
        unsetCaptureListener(context);
        // A handler on the main looper makes onChange arrive on the main thread.
        captureObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Map<String, Object> data = new HashMap<>();
                // Every change under external images is reported, not only new pictures. A null
                // uri is sent as an empty string.
                data.put("uri", uri == null ? "" : uri.toString());
                events.onChange(data);
            }
        };
        // With notifyForDescendants true, changes to individual image URIs also reach the
        // observer.
        c.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, captureObserver);
    }

    @Override
    public Result<Object, ErrorResult> unsetCaptureListener(IAbilityContext context) {
        // With no observer set this just answers success.
        if (captureObserver != null) {
            context(context).getApplicationContext().getContentResolver().unregisterContentObserver(captureObserver);
            captureObserver = null;
        }
        return new Result<>(null, null);
    }

    @Override
    public void setOrientationListener(IAbilityContext context, IScreenChangeEvents events) {
        Context c = context(context).getApplicationContext();
        // Replaces any earlier configuration listener, as with the capture observer.
        unsetOrientationListener(context);
        orientationCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {
                Map<String, Object> data = new HashMap<>();
                // Reads the new configuration, so a square or undefined orientation is also
                // reported as portrait.
                data.put("orientation", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
                events.onChange(data);
            }

            @Override
            public void onLowMemory() {
            }
        };
        // Application-level callbacks hear configuration changes for the whole app, not just the
        // calling page.
        c.registerComponentCallbacks(orientationCallbacks);
    }

    @Override
    public Result<Object, ErrorResult> unsetOrientationListener(IAbilityContext context) {
        if (orientationCallbacks != null) {
            context(context).getApplicationContext().unregisterComponentCallbacks(orientationCallbacks);
            orientationCallbacks = null;
        }
        return new Result<>(null, null);
    }

    @Override
    public void onDestroy() {
        // The app context is used since destroy has no call context; with no app context, nothing
        // is unregistered.
        Context c = MegaUtils.getAppContext();
        if (c == null) {
            return;
        }
        if (captureObserver != null) {
            c.getContentResolver().unregisterContentObserver(captureObserver);
            captureObserver = null;
        }
        if (orientationCallbacks != null) {
            c.unregisterComponentCallbacks(orientationCallbacks);
            orientationCallbacks = null;
        }
    }

    /**
     * Lets onWindow take each window change as a lambda.
     */
    private interface WindowChange {
        void apply(Activity activity);
    }

    /** Runs the change on the calling page's window (on the main thread); an error when no page called. */
    private static Result<Object, ErrorResult> onWindow(IAbilityContext context, WindowChange change) {
        // The page is looked up before switching threads, so a missing page answers an error at
        // once.
        Activity activity = activity(context);
        if (activity == null) {
            return new Result<>(null, new ErrorResult("500", "no page window"));
        }
        // Window flags, attributes and orientation are changed on the main thread. Success is
        // answered without any result from the change itself.
        MegaUtils.runOnMain(() -> change.apply(activity), -1);
        return new Result<>(null, null);
    }

    private static Activity activity(IAbilityContext context) {
        // The invoking view's context is tried before the env's.
        View view = context == null ? null : context.getInvokeView();
        Context c = view != null ? view.getContext() : context == null ? null : context.getAbilityEnv().getContext();
        // Unwraps ContextWrapper layers until an Activity or a plain context is reached. For
        // example, a theme wrapper around an Activity resolves to that Activity, while an
        // application context ends as null.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private static Context context(IAbilityContext context) {
        // Order is page, then env context, then app context. Read-only queries therefore work
        // without a page, while window changes through onWindow need one.
        Activity activity = activity(context);
        if (activity != null) {
            return activity;
        }
        Context env = context == null ? null : context.getAbilityEnv().getContext();
        return env != null ? env : MegaUtils.getAppContext();
    }

    private static String orientation(Context c) {
        return c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    private static int statusBarHeight(Context c) {
        // The platform's status_bar_height dimension is looked up by name; id 0 means it was not
        // found, and the height is then 0.
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
    }
}
