/*
 * Keeps an extracted folder in step with a debug zip at a fixed path, and tests whether a view
 * sits inside either kind of web view. validUcCore first checks the folder against the zip with
 * IOUtils.checkUnZip and rebuilds it only on a mismatch, so an intact folder is not rewritten.
 */
package com.tmall.campus.webview.utils;

import android.content.Context;
import android.taobao.windvane.file.FileManager;
import android.view.View;

import androidx.annotation.NonNull;

import com.uc.webview.export.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WVUtils {
    /**
     * When nothing exists at this path, validUcCore returns after only creating the folder.
     */
    public static final String UC_DEBUG_LIB_PATH = "/sdcard/uclibs_debug.zip";
    public static final String UCLIB = "uclibs.zip";

    public static void validUcCore(@NonNull Context application) {
        File file = FileManager.createFolder(application, "windvane/ucsdk");
        if (!IOUtils.pathExist(UC_DEBUG_LIB_PATH)) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(UC_DEBUG_LIB_PATH);
            IOUtils.checkUnZip(fis, file.getPath());
        } catch (IOException e) {
            // 校验失败时清空目录并重新解压
            IOUtils.deleteDir(file);
            // The check consumed the first stream, so a fresh one is opened for extraction.
            IOUtils.closeQuiet(fis);
            try {
                fis = new FileInputStream(UC_DEBUG_LIB_PATH);
                IOUtils.unZip(fis, file.getPath());
            } catch (IOException e2) {
                // A failed extraction removes the partly written folder.
                IOUtils.deleteDir(file);
            } finally {
                IOUtils.closeQuiet(fis);
            }
        } finally {
            IOUtils.closeQuiet(fis);
        }
    }

    /**
     * 判断是否含有WebView类型的parent<br>
     * @param htmlView view
     * @return ret
     */
    public static boolean hasParentWebView(View htmlView) {
        if(htmlView == null || htmlView.getParent() == null) {
            return false;
        }
        if(htmlView.getParent() instanceof WebView) {
            return true;
        } else if(htmlView.getParent() instanceof android.webkit.WebView) {
            return true;
        } else if(htmlView.getParent() instanceof View) {
            return hasParentWebView((View)htmlView.getParent());
        } else {
            return false;
        }
    }
}
