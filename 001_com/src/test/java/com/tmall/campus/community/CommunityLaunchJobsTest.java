/*
 * Runs only the community and flower init jobs out of the tasks the task loader collects, then
 * checks their effects through the request log and the app's singletons. The tab-switch answer is
 * rewritten to return result false before the jobs run, so the community tab must end up absent.
 * The flower balance is expected only after sign-in, with an amount of 12, and the active-time
 * update must be sent as well.
 */
package com.tmall.campus.community;

import android.app.Application;

import com.tmall.campus.flower.FlowerInitJob;
import com.tmall.campus.flower.FlowerRepository;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The community and flower launch jobs, run as the task loader finds them: switches, templates, balance on sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityLaunchJobsTest extends HomeTestSupport {
    @Test
    public void launchJobsApplyTheServerSwitchAndLoadFlowersOnSignIn() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        // Written after start has filled the folder, so it replaces that api's answer before any
        // job reads it.
        Files.write(new File(gateway.getRoot(), "mtop.tmall.campus.content.post.tab.switch.get.json").toPath(),
                ("{\"api\":\"mtop.tmall.campus.content.post.tab.switch.get\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],"
                        + "\"data\":{\"result\":\"false\"}}").getBytes(StandardCharsets.UTF_8));
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(app).loadInto(tasks);
        int found = 0;
        StringBuilder names = new StringBuilder();
        // Every loaded task's class name is collected for the failure message, so when the count
        // is off the message lists what the loader did return.
        for (Runnable task : tasks) {
            names.append(task.getClass().getName()).append(' ');
            if (task instanceof CommunityInitJob || task instanceof FlowerInitJob) {
                task.run();
                found++;
            }
        }
        // The count covers both job types together, so two matches in all are required.
        assertEquals(names.toString(), 2, found);
        CommunityTestSupport.idleUntil(() -> !CommunityUtils.INSTANCE.containsCommunityTab());
        String log = CommunityTestSupport.requests(gateway.getRoot());
        assertTrue(log, log.contains("mtop.tmall.campus.content.post.ai.switch.get"));
        assertTrue(log, log.contains("mtop.tmall.campus.content.post.template.get"));

        CommunityTestSupport.signIn();
        CommunityTestSupport.idleUntil(() -> FlowerRepository.INSTANCE.getFlowerInfo().getValue() != null);
        assertEquals(12, FlowerRepository.INSTANCE.getFlowerInfo().getValue().getAmount());
        // No assertion follows because idleUntil itself fails on timeout if the active-time update
        // never appears in the log.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.member.user.activetime.update"));
    }
}
