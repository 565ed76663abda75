/*
 * Opens user homepages through the /user/profile route against canned backend answers and checks
 * what they show and open. With a uid the page belongs to another user; without one it is one's
 * own. Some tests read the homepage answer that start wrote into the gateway folder, edit it with
 * org.json and write it back before opening the page, so the page receives the edited answer. The
 * two static helpers scan the page's ProfilePostFragment and return null until data or rows exist,
 * which lets them serve as polling conditions.
 */
package com.tmall.campus.profile.ui.profilepost;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tmall.campus.profile.ProfileTestSupport;
import com.tmall.campus.ui.bean.PostInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Another user's homepage (/user/profile): asks the homepage API for that user, shows their nick and campus, lists their posts
 * and ends the list with the app's footer; a vote reported twice for a listed post counts once.
 * One's own homepage: its background opens the picture preview, whose "change background" opens the gallery;
 * without a campus, its no-education badge offers the verification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserHomepageTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Writes the shipped answers, including the homepage answer that the editing tests read
        // back.
        ProfileTestSupport.start(gateway.getRoot());
    }

    @After
    public void tearDown() {
        // The property is JVM-wide, so it is cleared before the next test runs.
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void homepageShowsTheUserAndListsTheirPosts() throws Exception {
        // With a pair, open returns the started intent without building it, so its target class
        // can be checked before show builds the screen. The uid is passed as given.
        Intent intent = ProfileTestSupport.open("/user/profile", new Pair<>("uid", "b3RoZXI="));
        assertEquals(ProfilePostActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = ProfileTestSupport.show(intent);
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(page.getWindow().getDecorView(), "小明"));
        String log = ProfileTestSupport.requests(gateway.getRoot());
        // The log must show the homepage API together with the uid that was sent.
        assertTrue(log, log.contains("mtop.tmall.campus.content.user.homepage.get") && log.contains("b3RoZXI="));
        assertTrue(ProfileTestSupport.shows(page.getWindow().getDecorView(), "示例大学"));
        // the posts tab asks for the user's posts and lists them
        ProfileTestSupport.idleUntil(() -> listedPost(page) != null);
        // listedPost finds the post with id 9001 among the adapter's items.
        assertEquals("周末一起打球", listedPost(page).getContent());
        // and lays the post's row out
        ProfileTestSupport.idleUntil(() -> postRow(page) != null && postRow(page).getHeight() > 0);
    }

    @Test
    public void ownBackgroundOpensThePreviewAndChangeOpensTheGallery() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Storage and camera permissions are granted up front on the shadowed application.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        Activity page = ProfileTestSupport.open("/user/profile"); // no uid: one's own page
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(page.getWindow().getDecorView(), "小明"));
        ProfileTestSupport.settle(); // the header ignores taps in its first half second
        page.findViewById(com.tmall.campus.profile.R.id.view_bg).performClick();
        ProfileTestSupport.idleUntil(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        // The loop keeps the last UserBGPreviewFragment it finds among the preview's fragments.
        FragmentActivity preview = ProfileTestSupport.show(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
        UserBGPreviewFragment shown = null;
        for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserBGPreviewFragment) shown = (UserBGPreviewFragment) f;
        }
        assertTrue("no background preview", shown != null);
        // the picture selector's preview views, laid out, and the change button over them
        assertTrue(shown.requireView().findViewById(com.luck.picture.lib.R.id.magical).getHeight() > 0);
        android.view.View change = shown.requireView().findViewById(com.tmall.campus.profile.R.id.change_bg_btn);
        assertTrue("the change button has no room", change.isShown() && change.getHeight() > 0);
        ProfileTestSupport.settle();
        change.performClick();
        ProfileTestSupport.idleUntil(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        String gallery = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName();
        // Only the package prefix is checked, so any screen of the picture library counts as the
        // gallery.
        assertTrue(gallery, gallery.startsWith("com.luck.picture.lib"));
    }

    @Test
    public void postListEndsWithTheAppsFooter() throws Exception {
        Activity page = ProfileTestSupport.show(ProfileTestSupport.open("/user/profile", new Pair<>("uid", "b3RoZXI=")));
        ProfileTestSupport.idleUntil(() -> postRow(page) != null && postRow(page).getHeight() > 0);
        // The footer text is looked for only after a post row has been laid out.
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(page.getWindow().getDecorView(), "没有更多了"));
    }

    @Test
    public void ownNoEducationBadgeOffersTheVerification() throws Exception {
        File home = new File(gateway.getRoot(), "mtop.tmall.campus.content.user.homepage.get.json");
        org.json.JSONObject answer = new org.json.JSONObject(ProfileTestSupport.read(home));
        // Marks the page as one's own (with the string "true") and removes the user's campus name,
        // which produces the no-campus case.
        answer.getJSONObject("data").put("isOneself", "true").getJSONObject("user").remove("campusName");
        // The file is written before the route opens, so the page's request gets the edited
        // answer.
        java.nio.file.Files.write(home.toPath(), answer.toString().getBytes("UTF-8"));
        FragmentActivity page = ProfileTestSupport.open("/user/profile"); // no uid: one's own page
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(page.getWindow().getDecorView(), "小明"));
        ProfileTestSupport.settle(); // the header ignores taps in its first half second
        page.findViewById(com.tmall.campus.profile.R.id.cl_real_education).performClick();
        // Passes once the verification bottom dialog appears among the page's fragments.
        ProfileTestSupport.idleUntil(() -> page.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.tmall.campus.ui.widget.dialog.GuideAuthenticationBottomDialog));
    }

    @Test
    public void aVoteReportedTwiceCountsOnce() throws Exception {
        File home = new File(gateway.getRoot(), "mtop.tmall.campus.content.user.homepage.get.json");
        org.json.JSONObject answer = new org.json.JSONObject(ProfileTestSupport.read(home));
        // Gives the first post a vote with one option whose count is 3.
        answer.getJSONObject("data").getJSONArray("posts").getJSONObject(0).put("vote", new org.json.JSONObject(
                "{\"voteId\":\"v1\",\"voteTitle\":\"去哪打球\",\"voteOptions\":[{\"voteId\":\"v1\",\"voteOptionId\":\"o1\",\"userVoted\":\"false\",\"votedCount\":\"3\"}]}"));
        java.nio.file.Files.write(home.toPath(), answer.toString().getBytes("UTF-8"));
        Activity page = ProfileTestSupport.show(ProfileTestSupport.open("/user/profile", new Pair<>("uid", "b3RoZXI=")));
        ProfileTestSupport.idleUntil(() -> listedPost(page) != null);
        // no vote was posted from this page; another page's vote managers report the same vote
        for (int i = 0; i < 2; i++) {
            // The same event, for post 9001, vote v1 and option o1, is sent twice.
            com.tmall.campus.baseapi.eventbus.LiveEventBus.INSTANCE.send(new com.tmall.campus.ui.widget.community.VoteEvent("9001", "v1", "o1"), false);
        }
        ProfileTestSupport.settle();
        // The expected count is 4, not 5: the first event adds 1 to the 3, and the second is
        // ignored.
        assertEquals("4", listedPost(page).getVote().getVoteOptions().get(0).getVotedCount());
    }

    /**
     * Returns the first FindPartnerView child of the posts list in any ProfilePostFragment that
     * has a view, or null while none is bound.
     */
    static android.view.View postRow(Activity page) {
        for (Fragment f : ((FragmentActivity) page).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfilePostFragment && f.getView() != null) {
                androidx.recyclerview.widget.RecyclerView list = f.getView().findViewById(com.tmall.campus.profile.R.id.rv_profile);
                for (int i = 0; list != null && i < list.getChildCount(); i++) {
                    if (list.getChildAt(i) instanceof com.tmall.common.community.FindPartnerView) return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the post with id 9001 from a ProfilePostFragment's adapter items, or null until that
     * post is loaded.
     */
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
