/*
 * Opens the block-list screen against canned backend answers and checks that removing a row sends
 * the unblock request for that user and drops only that row. The answers are JSON files written
 * into the inherited gateway folder after start. The request log read back from the same folder is
 * what proves which user was sent.
 */
package com.tmall.campus.profile.ui;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.profile.ProfileTestSupport;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.profile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The block list (privacy settings): the blocked users are listed, and "remove" unblocks one at the backend and drops its row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlackUserSettingsTest extends HomeTestSupport {
    /**
     * Writes a canned success answer named after the API. The data is spliced in raw, so it must
     * already be JSON; for example, api "a.b" with data {"x":1} gives a.b.json holding
     * {"api":"a.b",...,"data":{"x":1}}. Files.write replaces any earlier file of that name.
     */
    static void answer(File gateway, String api, String data) throws Exception {
        Files.write(new File(gateway, api + ".json").toPath(), ("{\"api\":\"" + api + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::调用成功\"],\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** Two blocked users, the screen opened as the privacy settings' block-list row opens it; both rows shown. */
    private RecyclerView openBlockList() throws Exception {
        // The app is started first, so the answers written below replace any start-up file of the
        // same name.
        Application app = ProfileTestSupport.start(gateway.getRoot());
        answer(gateway.getRoot(), "mtop.tmall.campus.member.user.relation.blacklist.get",
                "{\"users\":[{\"blockHavanaId\":\"u-1001\",\"campusNickName\":\"小红\",\"avatarUrl\":\"\"},"
                        + "{\"blockHavanaId\":\"u-1002\",\"campusNickName\":\"小刚\",\"avatarUrl\":\"\"}]}");
        // This answer covers the block API, which the remove button calls.
        answer(gateway.getRoot(), "mtop.tmall.campus.member.user.relation.block", "{\"result\":\"true\"}");
        BlackUserSettingActivity.Companion.start(ProfileTestSupport.page());
        // Pops the intent that BlackUserSettingActivity's start issued and builds the screen from
        // it.
        Activity screen = ProfileTestSupport.show(shadowOf(app).getNextStartedActivity());
        RecyclerView list = screen.findViewById(R.id.rv_black_user);
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(list, "小红") && ProfileTestSupport.shows(list, "小刚"));
        return list;
    }

    @Test
    public void blockedUsersAreListedAndRemoveUnblocks() throws Exception {
        RecyclerView list = openBlockList();
        // find returns the nickname's view, and its parent is the row that holds the remove
        // button.
        View first = ProfileTestSupport.find(list, "小红");
        assertTrue("the row has no room", ((View) first.getParent()).getHeight() > 0);
        View remove = ((View) first.getParent()).findViewById(R.id.cl_remove);
        assertTrue("the remove button has no room", remove.getHeight() > 0);

        ProfileTestSupport.settle(); // the button ignores taps in the screen's first half second
        remove.performClick();
        ProfileTestSupport.idleUntil(() -> !ProfileTestSupport.shows(list, "小红"));
        String log = ProfileTestSupport.requests(gateway.getRoot());
        // The log must show the block API, the first user's id and the text UNBLOCK together.
        assertTrue(log, log.contains("mtop.tmall.campus.member.user.relation.block") && log.contains("u-1001") && log.contains("UNBLOCK"));
        assertTrue(ProfileTestSupport.shows(list, "小刚"));
    }

    @Test
    public void removingTheSecondRowAfterTheFirstUnblocksIt() throws Exception {
        RecyclerView list = openBlockList();
        ProfileTestSupport.settle();
        ((View) ProfileTestSupport.find(list, "小红").getParent()).findViewById(R.id.cl_remove).performClick();
        ProfileTestSupport.idleUntil(() -> !ProfileTestSupport.shows(list, "小红"));
        ProfileTestSupport.settle();
        // the second row moved up without being bound again
        ((View) ProfileTestSupport.find(list, "小刚").getParent()).findViewById(R.id.cl_remove).performClick();
        ProfileTestSupport.idleUntil(() -> !ProfileTestSupport.shows(list, "小刚"));
        // The second removal must send the second user's id, not the first user's again.
        assertTrue(ProfileTestSupport.requests(gateway.getRoot()).contains("u-1002"));
    }
}
