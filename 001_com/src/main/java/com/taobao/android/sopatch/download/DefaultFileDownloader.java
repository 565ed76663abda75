/*
 * Downloads a URL into a local file over HttpURLConnection. It reports the result through the
 * callback only after both streams are closed. Only status 200 with a non-null body stream counts
 * as success. Any exception is logged and reported as a failure.
 */
package com.taobao.android.sopatch.download;

import com.taobao.android.sopatch.logger.Logger;
import com.taobao.android.sopatch.utils.CloseableUtils;
import com.taobao.android.sopatch.utils.Input2OutputUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultFileDownloader implements FileDownloader {

    @Override
    public void download(String urlString, File storePath, FileDownloader.Callback callback) {
        boolean success = false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(urlString).openConnection();
            httpURLConnection.setConnectTimeout(3000);
            // Any other status, including other 2xx codes, leaves success false, and the target
            // file is never opened.
            if (200 == httpURLConnection.getResponseCode()) {
                inputStream = httpURLConnection.getInputStream();
                if (inputStream != null) {
                    fileOutputStream = new FileOutputStream(storePath);
                    Input2OutputUtils.input2Output(inputStream, fileOutputStream);
                    success = true;
                    Logger.e("DefaultFileDownloader", urlString, "success");
                }
            }
        } catch (Exception e) {
            Logger.printThrowable(e);
        } finally {
            CloseableUtils.close(inputStream);
            CloseableUtils.close(fileOutputStream);
        }
        // The callback runs on the calling thread after the streams are closed, so the file is
        // fully written when onSuccess is called. The callback must be non-null.
        if (success) {
            callback.onSuccess();
        } else {
            callback.onFail();
            Logger.e("DefaultFileDownloader", urlString, "fail");
        }
    }
}
