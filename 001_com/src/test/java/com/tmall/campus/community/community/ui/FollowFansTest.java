/*
 * Opens the follow and fans page through the router after signing in, with the followed-user
 * answer file rewritten for each test, and checks the screen and the request log. The success test
 * writes a single fan, finds that user's row from the nickname text and clicks its follow button,
 * then requires the follow request to carry the user's id 2088002. The failure test writes a
 * FAIL_SYS ret code and waits for the error text to show instead of a list.
 */
package com.tmall.campus.community.community.ui;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** Follows and fans (/community/followFans): each user a row; following a fan back reaches the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FollowFansTest extends HomeTestSupport {
    @Test
    public void theUsersAreListedAndAFollowBackReachesTheBackend() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        // Written after start has filled the folder and before sign-in and opening the page, so
        // the page's first request reads this one-user answer.
        Files.write(new File(gateway.getRoot(), "mtop.tmall.campus.content.follow.followed.user.get.json").toPath(),
                ("{\"api\":\"mtop.tmall.campus.content.follow.followed.user.get\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],"
                        + "\"data\":{\"count\":1,\"list\":[{\"id\":\"2088002\",\"campusNickName\":\"晨跑搭子\",\"campusName\":\"城东大学\","
                        + "\"followedStatus\":\"FANS_FOLLOWED\"}]}}").getBytes(StandardCharsets.UTF_8));
        CommunityTestSupport.signIn();
        Activity page = CommunityTestSupport.show(CommunityTestSupport.open("/community/followFans"));
        View root = page.getWindow().getDecorView();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(root, "晨跑搭子"));
        assertTrue("the pager gets no room", CommunityTestSupport.laidOut(page.findViewById(R.id.vp)));
        // Two getParent steps lead from the nickname text view to the row, so this lookup depends
        // on how deeply the row's layout nests that text.
        View row = (View) CommunityTestSupport.find(root, "晨跑搭子").getParent().getParent();
        assertTrue("the user's row gets no room", CommunityTestSupport.laidOut(row));
        View follow = row.findViewById(R.id.tv_follow);
        assertTrue("the follow button gets no room", CommunityTestSupport.laidOut(follow));
        follow.performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.follow.user\t"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        // Cut at the follow entry, so the id has to appear in that request or after it, not merely
        // in an earlier one.
        assertTrue(log, log.substring(log.indexOf("mtop.tmall.campus.content.follow.user\t")).contains("2088002"));
    }

    @Test
    public void aFailedFirstPageShowsTheErrorView() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        // A ret code other than SUCCESS with empty data makes the first page fail.
        Files.write(new File(gateway.getRoot(), "mtop.tmall.campus.content.follow.followed.user.get.json").toPath(),
                ("{\"api\":\"mtop.tmall.campus.content.follow.followed.user.get\",\"v\":\"1.0\","
                        + "\"ret\":[\"FAIL_SYS_SERVICE_UNAVAILABLE::busy\"],\"data\":{}}").getBytes(StandardCharsets.UTF_8));
        CommunityTestSupport.signIn();
        Activity page = CommunityTestSupport.show(CommunityTestSupport.open("/community/followFans"));
        View root = page.getWindow().getDecorView();
        // Passes once the error text is shown; idleUntil's timeout is what fails the test
        // otherwise.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(root, "出错了，请稍后再试"));
    }
}
