/*
 * Checks that TaskLoader.init(app).loadInto collects the tasks of the generated ITaskLoader
 * classes it finds. The expected result is an instance of ModuleJob, which the generated
 * test_module loader adds to the list.
 */
package com.tmall.ighw.wireless.task.runtime;

import android.app.Application;

import com.tmall.ighw.wireless.task.annotations.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskLoaderTest {

    @Task(name = "module", priority = 3)
    public static class ModuleJob implements Runnable {
        @Override
        public void run() {
        }
    }

    @Test
    public void loadsEveryModulesGeneratedTaskList() {
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(RuntimeEnvironment.getApplication()).loadInto(tasks);
        boolean found = false;
        for (Runnable task : tasks) {
            // With |= the flag stays true once any task matches, so tasks from other modules in
            // the list do not affect the result.
            found |= task instanceof ModuleJob;
        }
        assertTrue(found);
    }
}
