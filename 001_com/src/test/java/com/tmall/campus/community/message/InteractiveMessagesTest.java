/*
 * Opens the interaction message screen from an IM host activity and checks the received-comment
 * list against answers written into the folder named by the mtop.responses.dir property.
 * openComments writes the answer, routes to /community/message with bizType xycomment and waits
 * for the started intent before opening the activity. The first test lists two comments, requires
 * every attached row to have height, likes the first row, then expects a click on that row to open
 * the post detail for post 880001. The second checks that a voice comment without text can still
 * be liked.
 */
package com.tmall.campus.community.message;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.R;
import com.tmall.campus.community.post.ui.PostDetailActivity;
import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interaction messages (/community/message, comments): the received comments are listed with their highlighted action, each row laid out; like reaches the backend, a row opens its post. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InteractiveMessagesTest extends ImTestSetup {
    /** The backend answers these received comments, and /community/message opens on the comments. */
    @SuppressWarnings("unchecked")
    private static InteractiveActivity openComments(AppCompatActivity host, File backend, int count, String list) throws Exception {
        // count and the list items come from the caller, so each test decides which rows the
        // screen receives.
        answer(backend, "mtop.tmall.campus.content.receive.comment.get", "{\"count\":" + count + ",\"list\":[" + list + "]}");

        Router.INSTANCE.navigation(host, "/community/message", new Pair[]{new Pair<>("bizType", "xycomment")});
        // Under Robolectric a started activity is only recorded, so the helper waits for the
        // intent to appear and then opens the screen through open.
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        return open(host, InteractiveActivity.class);
    }

    @Test
    public void receivedCommentsAreListedAndOpenTheirPost() throws Exception {
        AppCompatActivity host = imHost();
        File backend = new File(System.getProperty("mtop.responses.dir"));
        // %1$s is used three times, so one index yields matching user, post and comment ids: index
        // 1 gives user u1, post 880001 and comment 990001.
        String comment = "{\"user\":{\"id\":\"u%1$s\",\"campusNickName\":\"%2$s\",\"sex\":\"0\",\"campusName\":\"城东大学\",\"avatarUrl\":\"\"},"
                + "\"post\":{\"id\":\"88000%1$s\",\"content\":\"周六早上一起去西湖边晨跑\",\"isDelete\":false},"
                + "\"receiveComment\":{\"id\":\"99000%1$s\",\"content\":\"%3$s\",\"isDelete\":false,\"isPraise\":false,\"commentTime\":\"1765983600000\"}}";
        InteractiveActivity messages = openComments(host, backend, 2,
                String.format(comment, "1", "跑步的小周", "算我一个") + "," + String.format(comment, "2", "阿哲", "周日也行"));
        RecyclerView rows = messages.findViewById(R.id.recycler_view);
        // Waits for the second comment's text, so both rows are bound before their heights are
        // checked.
        idleUntil(() -> CommunityTestSupport.shows(rows, "周日也行"));
        assertTrue(CommunityTestSupport.shows(rows, "阿哲"));
        // Checks each attached child; a row with zero height would show its user neither text nor
        // buttons.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue("row " + i + " has no height", rows.getChildAt(i).getHeight() > 0);
        }

        // Row 0 is the first comment, built with index 1, so the post it opens must be 880001.
        View row = rows.getChildAt(0);
        View like = row.findViewById(R.id.praise_btn);
        assertTrue(like.getWidth() > 0 && like.getHeight() > 0);
        like.performClick();
        // The like only has to reach the backend; idleUntil fails if the praise call is never
        // logged.
        idleUntil(() -> requests(backend).contains("mtop.tmall.campus.content.post.praise"));

        row.performClick();
        idleUntil(() -> shadowOf(messages).peekNextStartedActivity() != null);
        // getNextStartedActivity also removes the intent from the recorded queue, so it is read
        // only once.
        Intent post = shadowOf(messages).getNextStartedActivity();
        assertNotNull(post);
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("880001", post.getStringExtra("postId"));
    }

    @Test
    public void aVoiceCommentCanBeLiked() throws Exception {
        AppCompatActivity host = imHost();
        File backend = new File(System.getProperty("mtop.responses.dir"));
        InteractiveActivity messages = openComments(host, backend, 1,
                "{\"user\":{\"id\":\"u3\",\"campusNickName\":\"小林\",\"sex\":\"0\",\"campusName\":\"城东大学\",\"avatarUrl\":\"\"},"
                + "\"post\":{\"id\":\"880003\",\"content\":\"周六早上一起去西湖边晨跑\",\"isDelete\":false},"
                + "\"receiveComment\":{\"id\":\"990003\",\"mediaType\":\"AUD\",\"isDelete\":false,\"isPraise\":false,\"commentTime\":\"1765983600000\"}}");
        RecyclerView rows = messages.findViewById(R.id.recycler_view);
        // This comment has mediaType AUD and no content, so the nickname is waited for instead of
        // comment text.
        idleUntil(() -> CommunityTestSupport.shows(rows, "小林"));
        // a voice comment has no text, yet its row can still be liked
        rows.getChildAt(0).findViewById(R.id.praise_btn).performClick();
        idleUntil(() -> requests(backend).contains("mtop.tmall.campus.content.post.praise"));
    }
}
