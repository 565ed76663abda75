/*
 * Opens ShareUserListActivity for a post share as a signed-in user, once with a gateway answer for
 * the followed-users API and once without one. With the answer, the followed user's name appears
 * in a row; the row is found by its text, tapped and checked as picked, and the recorded request
 * is checked for the FOLLOW followed type. Without the answer, the screen shows the common error
 * tip instead of staying in loading.
 */
package com.tmall.campus.and.share.user;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.tmall.campus.route.share.ShareData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertTrue;

/** Share to an in-app user: the picker's "followed" tab lists the users the follow API answers, in rows that take a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareUserListActivityTest {
    /**
     * Followed-users API; listing it in answers gives it a gateway answer.
     */
    private static final String FOLLOW = "mtop.tmall.campus.content.follow.followed.user.get";

    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void followedTabListsTheFollowedUsers() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", FOLLOW);
        Application app = start();
        signIn(app);
        ShareData data = JSON.parseObject("{\"title\":\"校园帖子\",\"webpageUrl\":\"https://m.example.invalid/post?postId=p-1\",\"type\":\"post\"}", ShareData.class);

        ShareUserListActivity screen = Robolectric.buildActivity(ShareUserListActivity.class,
                new Intent(app, ShareUserListActivity.class).putExtra("share_data", data)).setup().get();
        waitFor(() -> shows(screen.getWindow().getDecorView(), "图书馆常客"));

        assertTrue("followed user not listed", shows(screen.getWindow().getDecorView(), "图书馆常客"));
        android.view.View row = find(screen.getWindow().getDecorView(), "图书馆常客");
        while (row.getId() != com.tmall.campus.R.id.cl_user) row = (android.view.View) row.getParent();
        assertTrue("row not laid out", row.getHeight() > 0);
        settle(); // the screen ignores taps in its first half second
        row.performClick();
        // The radio button inside the tapped row shows the pick.
        android.widget.RadioButton picked = row.findViewById(com.tmall.campus.R.id.rb_select);
        waitFor(picked::isChecked);
        assertTrue("tap did not pick the user", picked.isChecked());
        // The recorded request body must carry the followed type that the followed tab asks for.
        assertTrue(requests(gateway.getRoot()).contains("\"followedType\":\"FOLLOW\""));
    }

    @Test
    public void failedFollowListShowsTheError() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop"); // the follow API has no answer
        Application app = start();
        signIn(app);
        // No webpageUrl here; only the failed list is under test.
        ShareData data = JSON.parseObject("{\"title\":\"校园帖子\",\"type\":\"post\"}", ShareData.class);

        ShareUserListActivity screen = Robolectric.buildActivity(ShareUserListActivity.class,
                new Intent(app, ShareUserListActivity.class).putExtra("share_data", data)).setup().get();
        String error = app.getString(com.tmall.campus.R.string.common_error_tip);
        waitFor(() -> shows(screen.getWindow().getDecorView(), error));
        assertTrue("still loading after the failed first page", shows(screen.getWindow().getDecorView(), error));
    }
}
