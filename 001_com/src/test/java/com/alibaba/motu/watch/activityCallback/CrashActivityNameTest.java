/*
 * Checks that running the crash reporter's start job makes the default uncaught-exception handler
 * write a crash file naming the last shown activity. The test calls the handler directly on the
 * current thread, then reads the file from the app's files folder.
 */
package com.alibaba.motu.watch.activityCallback;

import android.app.Activity;
import android.app.Application;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.launcher.job.CrashReporterInitJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

/** The crash reporter's listener that the crash job joins: a crash is written with the name of the screen last shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashActivityNameTest {

    @Test
    public void crashFileNamesTheLastScreen() {
        Application app = HomeTestSupport.app();
        com.tmall.campus.utils.AppInfo.INSTANCE.initBaseComponent(app);
        // Kept so the finally block can put the previous handler back; otherwise the reporter's
        // handler would stay installed for later tests in the same JVM.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            new CrashReporterInitJob().run();
            // The activity is set up after the job runs, so the reporter sees it as the last
            // screen.
            Robolectric.buildActivity(Activity.class).setup();
            // Calling the handler directly keeps the test thread alive; the read below expects the
            // file to be written by the time the handler returns.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        String crash = HomeTestSupport.read(new File(app.getFilesDir(), "crash/last_crash.txt"));
        // Passing crash as the message prints the file's text when the check fails.
        assertTrue(crash, crash.contains("boom") && crash.contains("_controller=android.app.Activity"));
    }
}
