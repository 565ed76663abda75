/*
 * Drives the post detail screen from start to finish on a temporary gateway folder. The first test
 * opens post 880001 through PostDetailUtils, shows the started PostDetailActivity and waits for
 * the post and comment texts. It checks that the detail API was called and that every attached row
 * has a height, then taps a comment's like and looks for the praise call in the request log. The
 * second test rewrites the detail answer so the first comment has one reply, writes a sub-comment
 * answer, opens the replies sheet and taps the reply to open InputCommentDialog. The last test
 * round-trips a PostInfo that has banners through a Bundle and a Parcel.
 */
package com.tmall.campus.community.post.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.PostDetailUtils;
import com.tmall.campus.ui.bean.PartnerSquareBannerResourceCode;
import com.tmall.campus.ui.bean.PostInfo;
import com.tmall.campus.user.UserCenter;
import com.tmall.common.community.InputCommentDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a post (route /post/detail) shows its text and the comments of the detail API's answer, each row laid out; a comment's like reaches the backend; a reply tapped in a comment's replies sheet opens the reply input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostDetailTest {
    /**
     * Gateway root for each test; the second test edits and adds the per-API JSON answer files
     * inside it.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared after each test because system properties outlive the test within the JVM.
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void openingAPostShowsItsDetailAndComments() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        // Opens post id 880001; the two null arguments are passed as they are.
        PostDetailUtils.INSTANCE.goPostDetail(app, "880001", null, null);
        CommunityTestSupport.settle();
        // The start is looked up on the application, the context goPostDetail was given.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened", started);
        assertEquals(PostDetailActivity.class.getName(), started.getComponent().getClassName());
        Activity detail = CommunityTestSupport.show(started);
        // Waiting for a comment's text shows that the detail answer has been bound; only after
        // that is the post body checked.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(detail.getWindow().getDecorView(), "算我一个，六点半断桥集合"));
        assertTrue(CommunityTestSupport.shows(detail.getWindow().getDecorView(), "周六早上一起去西湖边晨跑"));
        androidx.recyclerview.widget.RecyclerView list = detail.findViewById(com.tmall.campus.community.R.id.rv_post_detail);
        // A RecyclerView only creates rows near the viewport, so scrolling to the last position is
        // what lets the last comment's text appear.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(detail.getWindow().getDecorView(), "周六要下雨，改周日吧"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        // The log is the failure message; the check needs both the detail API name and the post
        // id.
        assertTrue(log, log.contains("mtop.tmall.campus.content.post.detail.get") && log.contains("880001"));

        // every row (the post card, the comment count, the comments) is laid out, and a comment's like reaches the backend
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue("row " + i + " has no height", list.getChildAt(i).getHeight() > 0);
        }
        CommentItemView comment = null;
        // Rows without a comment_item_view (the post card, the count row) give null, and the loop
        // stops at the first row that has one.
        for (int i = 0; i < list.getChildCount() && comment == null; i++) {
            comment = list.getChildAt(i).findViewById(com.tmall.campus.community.R.id.comment_item_view);
        }
        assertNotNull("no comment row", comment);
        View like = comment.findViewById(com.tmall.campus.community.R.id.v_comment_like);
        // performClick works even on a zero-size view, so size is checked on its own to show that
        // a user could actually tap the like.
        assertTrue(like.getWidth() > 0 && like.getHeight() > 0);
        like.performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.post.praise"));
        String praise = CommunityTestSupport.requests(gateway.getRoot());
        // Cutting the log at the first praise call keeps the earlier detail request from matching;
        // 99000 must appear in the praise request or after it.
        praise = praise.substring(praise.indexOf("mtop.tmall.campus.content.post.praise"));
        assertTrue(praise, praise.contains("99000"));
    }

    @Test
    public void aReplyTappedInTheRepliesSheetOpensTheReplyInput() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.student(gateway.getRoot(), "authSuccess");
        CommunityTestSupport.signIn();
        // The status must read "authSuccess" and the bound flag must be set before the post opens.
        CommunityTestSupport.idleUntil(() -> "authSuccess".equals(UserCenter.INSTANCE.getStudentAuthStatus()) && UserCenter.INSTANCE.isBindTB());
        // the first comment has one reply, which its replies sheet lists
        Path post = new File(gateway.getRoot(), "mtop.tmall.campus.content.post.detail.get.json").toPath();
        // replaceFirst changes only the first "childCommentCount": 0, so only the first comment
        // gets the one-reply count that shows its expand control.
        Files.write(post, new String(Files.readAllBytes(post), StandardCharsets.UTF_8).replaceFirst("\"childCommentCount\": 0", "\"childCommentCount\": 1").getBytes(StandardCharsets.UTF_8));
        // One user JSON is shared by the parent comment and its reply.
        String user = "\"user\": {\"id\": \"2005\", \"campusNickName\": \"小陈\", \"avatarUrl\": \"\", \"isOneself\": \"false\"}";
        // The sub-comment answer holds parent 990001 and reply 990003, whose parentId and refId
        // both point at 990001.
        Files.write(new File(gateway.getRoot(), "mtop.tmall.campus.content.sub.comment.list.get.json").toPath(), ("{\"api\": \"mtop.tmall.campus.content.sub.comment.list.get\", \"v\": \"1.0\", \"ret\": [\"SUCCESS::调用成功\"], \"data\": {"
                + "\"parentComment\": {\"id\": \"990001\", \"content\": \"算我一个，六点半断桥集合？\", " + user + ", \"childCommentCount\": 1},"
                + "\"childCommentList\": [{\"id\": \"990003\", \"content\": \"我也来，带上水\", \"parentId\": \"990001\", \"refId\": \"990001\", " + user + ", \"childCommentCount\": 0}]}}").getBytes(StandardCharsets.UTF_8));
        PostDetailUtils.INSTANCE.goPostDetail(app, "880001", null, null);
        CommunityTestSupport.settle();
        AppCompatActivity detail = (AppCompatActivity) CommunityTestSupport.show(shadowOf(app).getNextStartedActivity());
        // "展开1条回复" only appears because of the count of 1 written above.
        CommunityTestSupport.idleUntil(() -> PublishPostTest.find(detail.getWindow().getDecorView(), "展开1条回复") != null);
        PublishPostTest.find(detail.getWindow().getDecorView(), "展开1条回复").performClick();
        CommunityTestSupport.settle();
        // The replies sheet is a DialogFragment tagged "ShowReplyDetails" on the detail activity.
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ShowReplyDetails");
        assertNotNull("the replies sheet did not open", sheet);
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(sheet.getDialog().getWindow().getDecorView(), "我也来，带上水"));
        // holder climbs from the reply's text to its CommentItemView, and the tap goes to that
        // view.
        CommunityTestSupport.holder(PublishPostTest.find(sheet.getDialog().getWindow().getDecorView(), "我也来，带上水"), CommentItemView.class).performClick();
        // The reply input is expected as a fragment of the detail activity, not of the sheet.
        CommunityTestSupport.idleUntil(() -> detail.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof InputCommentDialog));
    }

    /**
     * Round-trips a PostInfo through a Bundle and a Parcel to check that its banner list survives
     * serialization.
     */
    @Test
    public void aPostWithBannersTravelsInABundle() {
        PostInfo post = PostInfo.Companion.empty();
        post.setBannerList(Collections.singletonList(new PartnerSquareBannerResourceCode.BannerInfo("https://img/b.png", "tmallcampus://web/open")));
        Bundle bundle = new Bundle();
        bundle.putSerializable("postInfo", post);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed, or readBundle would start reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        // The PostInfo class loader lets the serializable extra resolve to its class when it is
        // read back.
        Bundle read = parcel.readBundle(PostInfo.class.getClassLoader());
        assertEquals(post.getBannerList(), ((PostInfo) read.getSerializable("postInfo")).getBannerList());
    }
}
