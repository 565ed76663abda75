/*
 * Reads the app's display label and a string resource named ttid from a Context, and adapts
 * ThreadExecutor onto AsyncTask so a Runnable runs in the background either at once or after a
 * delay. All helpers are static and keep no state.
 */
package com.taobao.update.wrapper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.taobao.update.adapter.ThreadExecutor;

public class AppInfoHelper {

    /**
     * Get APP shown name
     */
    public static String getAppDispName(Context c) {
        // The non-localized label wins when set; only when it is null is the label resource id
        // resolved through getString.
        ApplicationInfo appInfo = c.getApplicationInfo();
        String label = (String) appInfo.nonLocalizedLabel;
        if (label == null) {
            label = c.getString(appInfo.labelRes);
        }
        return label;
    }

    public static String getTTID(Context context){
        String return_ttid_add = "";
            // getIdentifier returns 0 when the package has no string resource named ttid, so the
            // caller then gets the empty string and a warning is logged.
            int ttid_res_id = context.getResources().getIdentifier("ttid", "string",
                context.getPackageName());
            if (ttid_res_id > 0) {
                return_ttid_add = context.getString(ttid_res_id);
            } else {
                Log.w("Update", "can not find valid ttid");
            }
        return return_ttid_add;
    }

    /**
     * Adapter for ThreadExecutor
     */
    public static class ThreadExecutorImpl implements ThreadExecutor {

        @Override
        public void execute(final Runnable runnable){
            new AsyncTask<Void, Void, Integer>(){

                @Override
                public Integer doInBackground(Void... arg0) {
                    runnable.run();
                    return 0;

                }
            }.execute();
        }
        @Override
        public void delayExecute(final Runnable runnable, final int delaymillisecond){
            // Uses the shared thread pool, so this task's sleep does not sit on AsyncTask's
            // default executor ahead of other tasks.
            new AsyncTask<Void, Void, Integer>(){

                @Override
                public Integer doInBackground(Void... arg0) {
                    try {
                        Thread.sleep(delaymillisecond);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runnable.run();
                    return 0;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
