/*
 * Shows the face-biometrics flow as a dialog-styled activity. A caller uses start, which stores
 * the SessionConfig in the static ActivityState.sessionConfig and puts its params in the intent.
 * onCreate reads both back, sets up SdkManager, inflates the dialog layout and binds the
 * DialogController to it. Pause, resume and permission results are then passed on to SdkManager or
 * the controller. onDestroy releases the SDK and clears the static config, so a later start begins
 * empty.
 */
package com.alibaba.security.biometrics.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.alibaba.security.biometrics.R;
import com.alibaba.security.biometrics.build.SessionConfig;
import com.alibaba.security.biometrics.logic.view.ALBiometricsDialogParentView;
import com.alibaba.security.biometrics.params.ALBiometricsParams;

import sdk.security.internal.biometrics.ActivityState;
import sdk.security.internal.biometrics.BiometricsManager;
import sdk.security.internal.biometrics.core.CloseClickListener;
import sdk.security.internal.biometrics.core.DialogController;
import sdk.security.internal.biometrics.core.EventTracker;
import sdk.security.internal.biometrics.core.ResourceCleaner;
import sdk.security.internal.biometrics.core.SdkManager;
import sdk.security.internal.biometrics.core.WindowUtils;
import sdk.security.internal.common.log.Logger;
import sdk.security.internal.common.util.ManagerReleaser;

public class ALBiometricsDialogActivity extends BaseAlBioActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public BiometricsManager biometricsManager;
    public ALBiometricsParams params;

    public ALBiometricsDialogActivity() {
    }

    /**
     * Sets FLAG_ACTIVITY_NEW_TASK so that a non-activity context, such as an application context,
     * can launch it. The static config must be set before startActivity because onCreate reads it;
     * a null config is still stored, and it makes onCreate finish at once.
     */
    public static void start(Context context, SessionConfig sessionConfig) {
        Intent intent = new Intent(context, ALBiometricsDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (sessionConfig != null) {
            intent.putExtra("KEY_FACE_PARAMS", sessionConfig.getParams());
        }
        ActivityState.sessionConfig = sessionConfig;
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Passing 0 for both animations removes the closing transition; super.finish has
            // already run, so a failure here is ignored.
            overridePendingTransition(0, 0);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        // The portrait lock is skipped on API level 26 only; every other version is forced to
        // portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (ActivityState.sessionConfig != null) {
            biometricsManager = ActivityState.sessionConfig.getBiometricsManager();
            if (intent.hasExtra("KEY_FACE_PARAMS")) {
                params = (ALBiometricsParams) intent.getSerializableExtra("KEY_FACE_PARAMS");
            }
            // Falls back to default params when the extra is absent or deserializes to null, so
            // later code can read params.stepNav without a null check.
            if (params == null) {
                params = new ALBiometricsParams();
            }
            // The no-argument initialize runs first, then the one that takes this activity, the
            // params, the callback and the manager; the controller lookups below come after both.
            SdkManager.initialize();
            SdkManager.initialize(this, params, ActivityState.sessionConfig.getCallback(), biometricsManager);

            View dialogView = LayoutInflater.from(this).inflate(R.layout.rp_face_biometrics_dialog, null);
            final ALBiometricsDialogParentView parentView = dialogView.findViewById(R.id.ll_parent_container);
            parentView.setALBiometricsParams(params);
            ImageView btnClose = dialogView.findViewById(R.id.iv_close);
            btnClose.setOnClickListener(new CloseClickListener(this));
            setContentView(dialogView);
            // The controller is bound to this activity and the parent view before it receives the
            // manager.
            SdkManager.getController(DialogController.class).bind(this, parentView);
            SdkManager.getController(DialogController.class).setBiometricsManager(biometricsManager);

            WindowUtils.apply(getWindow(), false);
            Bundle savedLaunchData = new Bundle();
            // Records launch event 10000 with nav set to "1" when params.stepNav is true and "0"
            // otherwise.
            savedLaunchData.putString("nav", params.stepNav ? "1" : "0");
            EventTracker.getInstance().track("10000", savedLaunchData);
        } else {
            Logger.log("ALBiometricsActivity", "onCreate I_ABManager is null");
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the SDK and clears the shared session config; a Throwable from any step
            // skips the remaining steps and is logged and tracked rather than thrown.
            SdkManager.release(this);
            SdkManager.recycle();
            ActivityState.sessionConfig = null;
            ResourceCleaner.clean();
            ManagerReleaser.release();
        } catch (Throwable e) {
            Logger.log("ALBiometricsActivity", e);
            EventTracker.getInstance().track(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SdkManager.pause(this);
        EventTracker.getInstance().track("10028", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            SdkManager.resume(this);
            EventTracker.getInstance().track("10029", null);
        } catch (Throwable e) {
            Logger.log("ALBiometricsActivity", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Exceptions from the superclass are swallowed so that the DialogController always
            // receives the permission result.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable ignore) {
        }
        SdkManager.getController(DialogController.class).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
