package com.tmall.campus.profile.ui.profilepost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tmall.campus.profile.PartJobs;
import com.tmall.campus.ui.bean.PostInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another user's homepage (/user/profile): asks the homepage API for that user, shows their nick and campus, lists their posts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserHomepageTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        PartJobs.start(gateway.getRoot());
    }

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void homepageShowsTheUserAndListsTheirPosts() throws Exception {
        Intent intent = PartJobs.open("/user/profile", new Pair<>("uid", "b3RoZXI="));
        assertEquals(ProfilePostActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = PartJobs.show(intent);
        PartJobs.idleUntil(() -> PartJobs.shows(page.getWindow().getDecorView(), "小明"));
        String log = PartJobs.requests(gateway.getRoot());
        assertTrue(log, log.contains("mtop.tmall.campus.content.user.homepage.get") && log.contains("b3RoZXI="));
        assertTrue(PartJobs.shows(page.getWindow().getDecorView(), "示例大学"));
        // the posts tab asks for the user's posts and lists them
        PartJobs.idleUntil(() -> listedPost(page) != null);
        assertEquals("周末一起打球", listedPost(page).getContent());
    }

    static PostInfo listedPost(Activity page) {
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfilePostFragment && f.getView() != null) {
                for (PostInfo post : ((ProfilePostFragment) f).getProfilePostAdapter().getItems()) {
                    if ("9001".equals(post.getId())) return post;
                }
            }
        }
        return null;
    }
}
