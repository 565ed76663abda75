/*
 * Fetches WUA data on an AsyncTask background thread and hands the result to the callback in
 * onPostExecute. The execute parameters are ignored.
 */
package com.ali.user.mobile.security;

import android.os.AsyncTask;

import com.ali.user.mobile.callback.DataCallback;
import com.ali.user.mobile.log.TLogAdapter;
import com.ali.user.mobile.rpc.login.model.WUAData;

/**
 * 在后台线程获取WUA,完成后回调结果.
 */
public class WUATask extends AsyncTask<Object,Void,WUAData> {

    public DataCallback<WUAData> dataCallback;

    public WUATask(DataCallback<WUAData> dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    public WUAData doInBackground(Object... params) {

        TLogAdapter.e("Login.SSOSecurityService", "inWUATask");
        // The value from getWUA is returned as is, null included, and reaches onPostExecute
        // unchanged.
        return SecurityGuardManagerWraper.getWUA();
    }

    @Override
    public void onPostExecute(WUAData wuaData) {
        // With a null callback the fetched data is dropped.
        if(dataCallback != null) {
            dataCallback.result(wuaData);
        }
    }
}
