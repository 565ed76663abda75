// Stand-in for the maker's runtime-permission SDK: a window-less screen that shows the system
// permission request for a task and reports the answer back to it.
package com.taobao.runtimepermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    static final String EXTRA_ID = "permission_task_id";
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    private static final int REQUEST = 0x5e;
    private int taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskId = getIntent().getIntExtra(EXTRA_ID, -1);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            report(false);
            return;
        }
        requestPermissions(permissions, REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        report(granted);
    }

    private void report(boolean granted) {
        PermissionUtil.PermissionRequestTask task = PermissionUtil.PENDING.remove(taskId);
        if (task != null) {
            task.finish(granted);
        }
        finish();
    }
}
