/*
 * Finds classes whose names start with one fixed package prefix and lets each append its Runnables
 * to a caller's list. loadInto asks getTasks for the class names. When the installed version name
 * or code differs from the pair stored in SharedPreferences, getTasks enumerates the APK's dex
 * entries, saves the matching names and the new version, and falls back to a class-path scan when
 * it found no name. Otherwise it reuses the stored name set. Each name is then loaded
 * reflectively, instantiated and asked to loadInto the same list.
 */
package com.tmall.ighw.wireless.task.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import dalvik.system.DexFile;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskLoader implements ITaskLoader {

    private static final String TASK_CACHE_SP_FILE = "SP_BUNDLE_TASK_CACHE";
    private static final String LAST_VERSION_NAME = "LAST_VERSION_NAME";
    private static final String LAST_VERSION_CODE = "LAST_VERSION_CODE";
    private static final String LAST_TASK_LIST = "LAST_TASK_LIST";

    private static final String PKG_NAME = "com.tmall.ighw.wireless.task.gen";

    private final Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Stays null until init runs; getInstance never creates it.
     */
    private static volatile TaskLoader instance;

    public static TaskLoader getInstance() {
        return instance;
    }

    /**
     * Double-checked locking on the volatile field; once the instance exists, the context passed
     * by later calls is ignored.
     */
    public static TaskLoader init(Context context) {
        if (instance == null) {
            synchronized (TaskLoader.class) {
                if (instance == null) {
                    instance = new TaskLoader(context);
                }
            }
        }
        return instance;
    }

    private TaskLoader(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(TASK_CACHE_SP_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Cached after the first successful lookup; a failed lookup leaves it null, so the next call
     * tries again.
     */
    private PackageInfo packageInfo;

    private void loadPackageInfo() {
        if (packageInfo != null) {
            return;
        }
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static pair set by isNewVersion only when a change is seen, and read by updateVersion to
     * persist it after a successful scan.
     */
    private static String NEW_VERSION_NAME;
    private static int NEW_VERSION_CODE;

    private boolean isNewVersion() {
        loadPackageInfo();
        if (packageInfo == null) {
            return true;
        }
        String vn = packageInfo.versionName;
        int vc = packageInfo.versionCode;
        // Returns false only when both stored values equal the installed ones. A first run has
        // nothing stored (the code reads as -1), so it counts as new, as does missing package
        // info.
        if (vn.equals(sharedPreferences.getString(LAST_VERSION_NAME, null)) && vc == sharedPreferences.getInt(LAST_VERSION_CODE, -1)) {
            return false;
        }
        NEW_VERSION_NAME = vn;
        NEW_VERSION_CODE = vc;
        return true;
    }

    private void updateVersion() {
        // Skips the write when isNewVersion recorded nothing, so a run without package info stores
        // no version.
        if (!TextUtils.isEmpty(NEW_VERSION_NAME) && NEW_VERSION_CODE != 0) {
            sharedPreferences.edit().putString(LAST_VERSION_NAME, NEW_VERSION_NAME).putInt(LAST_VERSION_CODE, NEW_VERSION_CODE).apply();
        }
    }

    private Set<String> getTasks() {
        Set<String> tasks;
        if (isNewVersion()) {
            final String srcDir = context.getApplicationInfo().sourceDir;
            DexFile file = null;
            tasks = null;
            try {
                // Opens the installed APK's dex to list every class name it holds; only names
                // starting with PKG_NAME are kept.
                file = new DexFile(srcDir);
                Enumeration<String> entries = file.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement();
                    if (!entry.startsWith(PKG_NAME)) {
                        continue;
                    }
                    // The set is created lazily, so it stays null when nothing matched or the dex
                    // could not be read; that null selects the class-path fallback below.
                    if (tasks == null) {
                        tasks = new HashSet<>();
                    }
                    tasks.add(entry);
                }
                sharedPreferences.edit().putStringSet(LAST_TASK_LIST, tasks).apply();
                // The version is written only after the list is saved, so a scan that throws
                // leaves the old version stored and the next start scans again.
                updateVersion();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    if (file != null) {
                        file.close();
                    }
                } catch (Throwable e) {
                    // close failures are ignored
                }
            }
            if (tasks == null) {
                // No dex to read (a JVM host): list the generated loaders from the class path.
                tasks = scanClassPath();
            }
        } else {
            // Copies the stored set rather than handing out the instance SharedPreferences
            // returned; an absent key yields an empty set.
            tasks = new HashSet<>(sharedPreferences.getStringSet(LAST_TASK_LIST, new HashSet<String>()));
        }
        return tasks;
    }

    private Set<String> scanClassPath() {
        Set<String> found = new HashSet<>();
        // Resource path form of the package: dots become slashes.
        String path = PKG_NAME.replace('.', '/');
        try {
            Enumeration<java.net.URL> urls = TaskLoader.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                java.net.URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    String[] names = new java.io.File(url.toURI()).list();
                    // The directory listing is one level deep; list() returns null on an I/O
                    // error, which is treated as no entries.
                    for (String name : names == null ? new String[0] : names) {
                        if (name.endsWith(".class")) {
                            // Drops the six-character ".class" suffix, so Foo.class becomes
                            // PKG_NAME + ".Foo".
                            found.add(PKG_NAME + "." + name.substring(0, name.length() - 6));
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    java.net.JarURLConnection connection = (java.net.JarURLConnection) url.openConnection();
                    Enumeration<java.util.jar.JarEntry> entries = connection.getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        // Jar entries carry full slash paths, so classes in subfolders of the
                        // package are taken too: .../Foo.class becomes the dotted name ending in
                        // .Foo.
                        if (name.startsWith(path + "/") && name.endsWith(".class")) {
                            found.add(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure ends the scan and returns what was found so far.
            e.printStackTrace();
        }
        return found;
    }

    @Override
    public void loadInto(List<Runnable> tasks) {
        // A null list is left alone rather than filled.
        if (tasks == null) {
            return;
        }
        Set<String> clzSet = getTasks();
        if (clzSet == null || clzSet.isEmpty()) {
            return;
        }
        // HashSet order is unspecified, so loaders append in no fixed order. Each name must denote
        // a class with a public no-argument constructor that implements ITaskLoader. Any failure,
        // including a failed cast, is logged, and the loop moves on to the next name.
        for (String clzPath : clzSet) {
            try {
                Class<?> clz = Class.forName(clzPath);
                ITaskLoader taskLoader = (ITaskLoader) clz.getConstructor().newInstance();
                taskLoader.loadInto(tasks);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
