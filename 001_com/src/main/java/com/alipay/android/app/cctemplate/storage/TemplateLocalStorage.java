/*
 * Stores cashier templates as JSON files under the app's files directory, one file per template
 * id, in either a normal or an experimental folder. Each file is named by the URL-safe Base64 form
 * of the id. A save also records the current package version under that same key in
 * TemplateSetting. getTemplate compares that record with the running version and deletes, rather
 * than returns, a file written under another version. Instance methods that touch these folders
 * lock the shared instance, and the async save takes the same lock on a worker thread. Static
 * helpers look up dynamic resource files, and a temp resource folder can be filled and then
 * renamed into place.
 */
package com.alipay.android.app.cctemplate.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alipay.android.app.cctemplate.model.Template;
import com.alipay.android.app.safepaybase.SPTaskHelper;
import com.alipay.android.app.safepaylog.utils.LogUtils;
import com.alipay.android.app.safepaylogv2.api.StatisticCollector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class TemplateLocalStorage {

    /**
     * Set by getInstance on its first call; while it is null, the next getInstance call creates
     * it.
     */
    public static TemplateLocalStorage mInstance;
    public static final String DIR_CASHIER_TEMPLATES = "cashier_templates";
    public static final String DIR_CASHIER_EXP_TEMPLATES = "cashier_exp_templates";
    public static final String DIR_CASHIER_DYN_RES = "cashier_dyn_res";
    /**
     * Staging folder that getOrCreateTempDynResDir empties and recreates, and that
     * moveTempDynResDirToDynResDir renames onto DIR_CASHIER_DYN_RES.
     */
    public static final String DIR_CASHIER_TEMP_DYN_RES = "cashier_temp_dyn_res";

    /**
     * This lazy creation is synchronized, so concurrent first calls share a single instance.
     * That matters because the instance hash is used as the fallback version marker.
     */
    public static synchronized TemplateLocalStorage getInstance() {
        if (mInstance == null) {
            mInstance = new TemplateLocalStorage();
        }
        return mInstance;
    }

    /**
     * Clears the experimental folder, then the normal one. Only plain files are removed, and the
     * version records in TemplateSetting are left as they are.
     */
    public synchronized void clearTemplateDir(Context context) {
        doClearTemplateDir(context, true);
        doClearTemplateDir(context, false);
    }

    /**
     * A failure to list the folder is caught by the outer handler and reported. The inner handler
     * lets the loop go on after one file fails.
     */
    private void doClearTemplateDir(Context context, boolean isExpTemplate) {
        try {
            String tplDir = getTemplatDir(context, isExpTemplate);
            File ff = new File(tplDir);
            File[] files = ff.listFiles();
            for (File file : files) {
                try {
                    if (file.isFile()) {
                        file.delete();
                    }
                } catch (Throwable e) {
                    StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalClearDirEx", e);
                }
            }
        } catch (Throwable e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalClearDirEx", e);
        }
    }

    /**
     * The version record is written only after the file write succeeds. The method returns true
     * only if both steps succeed, because an exception from putString resets success in the catch.
     */
    public synchronized boolean saveTemplate(Context context,
                                             String tplId,
                                             Template template,
                                             boolean isExp) {
        long start = SystemClock.elapsedRealtime();
        // Example: id "abc" encodes to "YWJj", giving files/cashier_templates/YWJj. The same key
        // is the TemplateSetting entry that isDirty checks.
        String key = toBase64(tplId);
        boolean success = false;
        try {
            String json = JSON.toJSONString(template);
            String filePath = getTemplatPath(context, key, isExp);
            writeFile(filePath, json.getBytes());
            success = true;
            TemplateSetting.putString(context, key, getStorageVersion(context));
            long span = SystemClock.elapsedRealtime();
            LogUtils.record(2, "TemplateLocalStorage::saveTemplate", "saveToLocal timeSpan=" + (span - start));
        } catch (Throwable e) {
            success = false;
            LogUtils.printExceptionStackTrace(e);
        }

        LogUtils.record(2, "TemplateLocalStorage::saveTemplate", "save template:" + tplId + ",success:" + success);
        return success;
    }

    /**
     * Returns true as soon as the task is handed to the executor, not when the write finishes.
     * Write failures are only reported through StatisticCollector and never reach the caller.
     */
    public synchronized boolean saveTemplateAsync(final Context context, final String tplId, final Template data, final boolean isExp) {
        boolean success;
        long start = SystemClock.elapsedRealtime();
        try {
            SPTaskHelper.fileCreateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The outer lock is held only while the task is submitted. Taking the same
                    // monitor here keeps the background write from interleaving with getTemplate,
                    // saveTemplate or clearing.
                    synchronized (TemplateLocalStorage.this) {
                    // These three steps are outside the try, so an exception here ends run without
                    // the error report.
                    String tpl = toBase64(tplId);
                    String json = JSON.toJSONString(data);
                    String filePath = getTemplatPath(context, tpl, isExp);
                    try {
                        long start = SystemClock.elapsedRealtime();
                        writeFile(filePath, json.getBytes());
                        long end = SystemClock.elapsedRealtime();
                        LogUtils.record(2, "TemplateLocalStorage::saveTemplateAsync", "saveTemplateAsync " + "写入长度 " + json.length() + " 耗时 " + (end - start) + "ms");
                        // Same order as saveTemplate: the version record follows a completed file
                        // write.
                        TemplateSetting.putString(context, tpl, getStorageVersion(context));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalAsyncWriteEx", e);
                    }
                    }
                }
            });
            long end = SystemClock.elapsedRealtime();
            LogUtils.record(2, "TemplateLocalStorage::saveTemplateAsync", "saveTemplateAsync " + "调用耗时 " + (end - start) + "ms");
            success = true;
        } catch (Throwable e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalAsyncCallEx", e);
            success = false;
        }
        LogUtils.record(2, "TemplateLocalStorage::saveTemplateAsync", "保存模板 " + tplId + " 返回值:" + success);
        return success;
    }

    /**
     * Staleness is checked before the file is read. A dirty entry has its file deleted and yields
     * null, and so do a missing file, empty content and any read or parse error.
     */
    public synchronized Template getTemplate(Context context, String tplId, boolean isExp) {
        LogUtils.record(2, "TemplateLocalStorage::getTemplate", "get template:" + tplId);
        String key = toBase64(tplId);
        String tplPath = getTemplatPath(context, key, isExp);
        // getStorageVersion never returns an empty string, so a file with no record, which reads
        // back as "", is always treated as dirty and deleted.
        if (isDirty(context, key)) {
            deleteFile(tplPath);
            return null;
        }

        try {
            if (existFile(tplPath)) {
                byte[] rawData = readFile(tplPath);
                // Writes use String.getBytes with the platform default charset, which on Android
                // is UTF-8, so it matches this decode.
                String result = new String(rawData, "UTF-8");
                LogUtils.record(2, "TemplateLocalStorage:getTemplate", "result len = " + result.length() + " , tpl=" + tplId);
                if (!TextUtils.isEmpty(result)) {
                    return JSON.parseObject(result, Template.class);
                }
            }
        } catch (Throwable e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return null;
    }

    /**
     * Any exception while checking counts as "does not exist".
     */
    private boolean existFile(String path) {
        boolean exist = false;
        try {
            File file = new File(path);
            exist = file.exists();
        } catch (Throwable e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalExistEx", e);
        }

        LogUtils.record(2, "TemplateLocalStorage::existFile", "path:" + path + ",result:" + exist);
        return exist;
    }

    /**
     * A missing file counts as already deleted and returns true.
     */
    private boolean deleteFile(String path) {
        if (!existFile(path)) {
            return true;
        }
        boolean delete = true;
        try {
            File file = new File(path);
            delete = file.delete();
        } catch (Throwable e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalDeleteEx", e);
        }

        LogUtils.record(2, "TemplateLocalStorage::deleteFile", "path:" + path + ",result:" + delete);
        return delete;
    }

    /**
     * The parameter is the Base64 key, not the raw id. Example: a file saved under version
     * "10.2_100" and read after an upgrade to "10.3_101" gives different encoded codes, so it is
     * reported dirty.
     */
    private boolean isDirty(Context context, String tplId) {
        String key = tplId;
        String currentCode = getStorageVersion(context);
        String lastCode = TemplateSetting.getString(context, key, "");
        boolean ret = !TextUtils.equals(currentCode, lastCode);
        if (ret) {
            LogUtils.record(2, "TemplateLocalStorage::isDirty", "tplId:" + tplId
                    + ", pkg code:" + currentCode
                    + ", cache code:" + lastCode);
        }
        LogUtils.record(2, "TemplateLocalStorage::isDirty", "tplId:" + tplId + ",isDirty:" + ret);
        return ret;
    }

    /**
     * URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP drops line breaks, so the
     * result can serve as a file name. Padding '=' is kept.
     */
    private String toBase64(String key) {
        String base64Key = null;
        try {
            base64Key = Base64.encodeToString(key.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Throwable e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalBase64Ex", e);
        }
        // If encoding fails or yields nothing, for example for an empty id, the raw key is used
        // instead. A null key therefore comes back as null after the report.
        if (TextUtils.isEmpty(base64Key)) {
            // fall back to the raw key
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalBase64Null", "key:" + key);
            base64Key = key;
        }
        return base64Key;
    }

    /**
     * The parent folder must already exist; getTemplatPath provides this by creating it through
     * getTemplatDir.
     */
    private void writeFile(String path, byte[] bytes) throws Exception {
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            if (!file.exists()) {
                boolean res = file.createNewFile();
                if (!res) {
                    throw new Exception("cache file create error.");
                }
            }
            // Opening without append truncates an existing file, so it ends up holding only the
            // new bytes.
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
        } catch (Throwable throwable) {
            // Rethrown so the caller's catch decides the result; the finally block still closes
            // the stream.
            throw throwable;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
    }

    /**
     * Exceptions from opening or reading are not caught here; getTemplate logs them and returns
     * null.
     */
    private byte[] readFile(String path) throws Exception {
        File file = new File(path);
        byte[] bytes;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            bytes = new byte[fis.available()];
            fis.read(bytes);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        }
        return bytes;
    }

    /**
     * Building a path also creates the folder, because getTemplatDir calls mkdirs.
     */
    private String getTemplatPath(Context context, String tplId, boolean isExp) {
        String templateDir = getTemplatDir(context, isExp);
        return templateDir + File.separator + tplId;
    }

    /**
     * A failed mkdirs is only logged, and the path is returned anyway. A later write into it then
     * fails at createNewFile.
     */
    private String getTemplatDir(Context context, boolean isExp) {
        String dir = context.getFilesDir().getAbsolutePath()
                + File.separator
                + (isExp ? DIR_CASHIER_EXP_TEMPLATES : DIR_CASHIER_TEMPLATES);
        LogUtils.record(2, "TemplateLocalStorage::getTemplatDir", "dir:" + dir);
        try {
            File tpls = new File(dir);
            if (!tpls.exists()) {
                boolean res = tpls.mkdirs();
                LogUtils.record(2, "TemplateLocalStorage::getTemplatDir", "create dir:" + res);
            }
        } catch (Throwable e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalMkdirEx", e);
        }
        return dir;
    }

    /**
     * Example: versionName "10.2.3" and versionCode 123 give "10.2.3_123", which is then
     * Base64-encoded.
     */
    private String getStorageVersion(Context context) {
        String code = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            code = info.versionName + "_" + info.versionCode;
            code = toBase64(code);
        } catch (Throwable e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // The fallback is this object's hashCode, which belongs to this instance only, so records
        // written under it need not match after a restart and then mark templates dirty.
        if (TextUtils.isEmpty(code)) {
            code = Integer.toString(hashCode());
        }
        return code;
    }

    @Nullable
    public static File getDynResFile(@NonNull Context context,
                                     @NonNull String dynResName) throws Exception {
        // Returns null when the entry is missing or is a folder.
        File baseResDir = new File(context.getFilesDir().getAbsolutePath(), DIR_CASHIER_DYN_RES);
        File dynResFile = new File(baseResDir, dynResName);
        return dynResFile.isFile() ? dynResFile : null;
    }

    /**
     * Scores each entry: exact name 1000, "eleId." 500, "eleId@3x." 400, "eleId@2x." 300. The
     * matchLevel guard stops a lower rank from replacing a higher one, while a later name of equal
     * rank replaces the earlier one.
     */
    @Nullable
    public static File getDynResFileForDrawableRes(@NonNull Context context,
                                                   @NonNull String eleId) throws Exception {
        File baseResDir = new File(context.getFilesDir().getAbsolutePath(), DIR_CASHIER_DYN_RES);
        // list() gives null when the folder is missing or cannot be read.
        String[] fileNames = baseResDir.list();

        if(fileNames == null) {
            return null;
        }

        String matchName = null;
        int matchLevel = 0;
        for(String name : fileNames) {
            if(TextUtils.isEmpty(name)) {
                // An empty name ends the whole scan rather than skipping one entry, and keeps
                // whatever matched so far.
                break;
            }

            if(matchLevel <= 1000 && TextUtils.equals(name, eleId)) {
                matchName = name;
                matchLevel = 1000; // priority for exact name match
            }
            else if(matchLevel <= 500 && name.startsWith(eleId + ".")) {
                matchName = name;
                matchLevel = 500; // priority for eleId match such as neo.json
            }
            else if(matchLevel <= 400 && name.startsWith(eleId + "@3x.")) {
                matchName = name;
                matchLevel = 400; // priority for eleId@3x match such as neo@3x.json
            }
            else if(matchLevel <= 300 && name.startsWith(eleId + "@2x.")) {
                matchName = name;
                matchLevel = 300; // priority for eleId@2x match such as neo@2x.json
            }
        }

        if(!TextUtils.isEmpty(matchName)) {
            return new File(baseResDir, matchName);
        }

        return null;
    }

    @Nullable
    public static File[] listLocalDynResFiles(
            @NonNull Context context
    ) throws Exception {
        File baseResDir = new File(context.getFilesDir().getAbsolutePath(), DIR_CASHIER_DYN_RES);
        // Null when the folder is absent or cannot be listed.
        return baseResDir.listFiles();
    }

    /**
     * A missing folder counts as success. Throws when the contents or the folder itself cannot be
     * removed.
     */
    public synchronized void deleteDynResDir(
            @NonNull Context context
    ) throws Exception {
        File baseResDir = new File(context.getFilesDir().getAbsolutePath(), DIR_CASHIER_DYN_RES);
        if(!deleteFlatFolderOrFileIfExist(baseResDir.getAbsolutePath())) {
            throw new Exception("删除目录失败");
        }
    }

    public synchronized void deleteTempDynResDir(
            @NonNull Context context
    ) throws Exception {
        File tempBaseResDir = new File(context.getFilesDir().getAbsolutePath(), DIR_CASHIER_TEMP_DYN_RES);
        if(!deleteFlatFolderOrFileIfExist(tempBaseResDir.getAbsolutePath())) {
            throw new Exception("删除目录失败");
        }
    }

    /**
     * Always returns a freshly created, empty folder; any earlier staging contents are deleted
     * first. Unlike the other folder methods, this one does not take the instance lock.
     */
    @NonNull
    public File getOrCreateTempDynResDir(
            @NonNull Context context
    ) throws Exception {
        File tempBaseResDir = new File(context.getFilesDir().getAbsolutePath(), DIR_CASHIER_TEMP_DYN_RES);
        if(tempBaseResDir.exists()) {
            if(!deleteFlatFolderOrFileIfExist(tempBaseResDir.getAbsolutePath())) {
                throw new Exception("删除已有目录时发生异常");
            }
        }

        if(!tempBaseResDir.mkdirs()) {
            throw new Exception("创建目录时发生异常");
        }
        return tempBaseResDir;
    }

    /**
     * Requires that the live folder is gone and the staging folder exists. Typical order: fill the
     * folder from getOrCreateTempDynResDir, call deleteDynResDir, then call this. The swap itself
     * is one rename.
     */
    public synchronized void moveTempDynResDirToDynResDir(
            @NonNull Context context
    ) throws Exception {
        File tempBaseResDir = new File(context.getFilesDir().getAbsolutePath(), DIR_CASHIER_TEMP_DYN_RES);
        File baseResDir = new File(context.getFilesDir().getAbsolutePath(), DIR_CASHIER_DYN_RES);

        if(baseResDir.exists() || !tempBaseResDir.exists() || !tempBaseResDir.isDirectory()) {
            throw new Exception("目录状态错误");
        }

        boolean renameResult = tempBaseResDir.renameTo(baseResDir);
        if(!renameResult) {
            throw new Exception("重命名目录失败");
        }
    }

    /**
     * Removes only the plain files directly inside a folder. If subfolders remain, the final
     * delete fails and false is returned. A missing path returns true, and any exception returns
     * false.
     */
    public static boolean deleteFlatFolderOrFileIfExist(
            @NonNull String path
    ) {
        try {
            File theFile = new File(path);
            if(!theFile.exists()) {
                return true;
            }

            if(theFile.isDirectory()) {
                File[] files = theFile.listFiles();
                for (File file : files) {
                    try {
                        if (file.isFile()) {
                            file.delete();
                        }
                    } catch (Throwable e) {
                        StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalClearDirEx", e);
                    }
                }
            }
            return theFile.delete();
        } catch (Throwable e) {
            StatisticCollector.addError(StatisticCollector.GLOBAL_AGENT, "tpl", "TplLocalDeleteEx", e);
        }
        return false;
    }
}
