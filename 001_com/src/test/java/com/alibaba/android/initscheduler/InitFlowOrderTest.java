/*
 * Checks that InitFlow runs jobs level by level, that a slow level-0 job finishes before level 1
 * starts, that a job whose process filter rejects the test process never runs, and that a second
 * execute of the same action adds no runs.
 */
package com.alibaba.android.initscheduler;

import android.app.Application;

import com.alibaba.android.common.ServiceProxyFactory;
import com.tmall.campus.launcher.proxy.GlobalProxy;
import com.tmall.campus.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The launch-job scheduler TaskExecutor hands the @Task jobs to: levels run in priority order, a key job holds the next level until it ends, a job for another process is skipped, an action runs once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InitFlowOrderTest {

    @Test
    public void levelsRunInOrderAndKeyJobsHoldTheNextLevel() {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo.INSTANCE.setAppContext(app);
        ServiceProxyFactory.registerProxy(new GlobalProxy());
        // Synchronized because jobs may append from threads other than the test's.
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        InitFlow flow = new InitFlow("test");
        // Leaves ample time for the 300 ms job on level 0.
        flow.setTimeout(10000);
        flow.addInitJob(2, "router", a -> ran.add("router"), null, true, 0);
        // Its filter asks for a process name ending in ":privacy", which the expected list shows
        // the test process does not have.
        flow.addInitJob(1, "privacyOnly", a -> ran.add("privacyOnly"), p -> p.endsWith(":privacy"), true, 0);
        flow.addInitJob(1, "mtop", a -> ran.add("mtop"), null, true, 0);
        // The sleep makes the ordering observable: if level 1 did not wait, "mtop" would be
        // recorded before "logger".
        flow.addInitJob(0, "logger", a -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ran.add("logger");
        }, null, true, 0);

        flow.execute("launch");
        // Executing the same action again must not run any job a second time, so the list stays
        // three entries long.
        flow.execute("launch");

        assertEquals(List.of("logger", "mtop", "router"), ran);
        // The action ends marked INITED after both calls.
        assertEquals(InitStatus.INITED, flow.getStatus("launch"));
    }
}
