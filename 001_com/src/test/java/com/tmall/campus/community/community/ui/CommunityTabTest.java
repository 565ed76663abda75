package com.tmall.campus.community.community.ui;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.community.CommunityJobs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The community tab lists the posts of the feed API's answer (stubs/data/mtop/...post.tab.get.json). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityTabTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void theTabListsTheFeedsPosts() throws Exception {
        CommunityJobs.start(gateway.getRoot());
        AppCompatActivity host = CommunityJobs.host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        CommunityJobs.idleUntil(() -> CommunityJobs.shows(root, "周六早上一起去西湖边晨跑"));
        assertTrue(CommunityJobs.shows(root, "图书馆三楼靠窗的位置"));
        assertTrue(CommunityJobs.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.post.tab.get"));
    }
}
