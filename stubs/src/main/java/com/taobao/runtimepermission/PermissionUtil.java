// Stand-in for the maker's runtime-permission SDK: a permission task checks the permissions and,
// when some are missing, asks for them through PermissionActivity (the system dialog), then runs
// the granted or denied action.
package com.taobao.runtimepermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionUtil {
    static final Map<Integer, PermissionRequestTask> PENDING = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    public static PermissionRequestTask buildPermissionTask(Context context, String[] permissions) {
        return new PermissionRequestTask(context, permissions);
    }

    public static class PermissionRequestTask {
        private final Context context;
        private final String[] permissions;
        private Runnable onGranted;
        private Runnable onDenied;
        private String rationale;

        PermissionRequestTask(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions == null ? new String[0] : permissions;
        }

        public PermissionRequestTask setTaskOnPermissionGranted(Runnable runnable) {
            this.onGranted = runnable;
            return this;
        }

        public PermissionRequestTask setTaskOnPermissionDenied(Runnable runnable) {
            this.onDenied = runnable;
            return this;
        }

        public PermissionRequestTask setRationalStr(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public String getRationalStr() {
            return rationale;
        }

        public void execute() {
            boolean all = true;
            for (String p : permissions) {
                if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    all = false;
                    break;
                }
            }
            if (all) {
                finish(true);
                return;
            }
            int id = IDS.incrementAndGet();
            PENDING.put(id, this);
            Intent intent = new Intent(context, PermissionActivity.class);
            intent.putExtra(PermissionActivity.EXTRA_ID, id);
            intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
            intent.putExtra(PermissionActivity.EXTRA_RATIONALE, rationale);
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                PENDING.remove(id);
                finish(false);
            }
        }

        void finish(boolean granted) {
            Runnable r = granted ? onGranted : onDenied;
            if (r != null) {
                r.run();
            }
        }
    }
}
