/*
 * Robolectric tests for the second-hand sale post screen. Each test first calls openTradePost,
 * which signs in an authenticated, bound student through CommunityTestSupport, opens the screen
 * through PostUtils and launches the captured intent. The tests then type and tap on the live
 * activity. They check the outcome either in its views or in the request log that
 * CommunityTestSupport reads from the gateway folder. pause advances the main looper past the
 * screen's 500 ms tap throttle and sits between taps that would otherwise fall in one window.
 */
package com.tmall.campus.community.post.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.PostUtils;
import com.tmall.campus.community.R;
import com.tmall.campus.community.post.config.ConfigInfo;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.user.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a second-hand sale post (/publish/tradePost): title, text, flower price and the attached file go in the publish request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradePostTest extends HomeTestSupport {
    private static void pause() {
        // Running the main looper 600 ms ahead drains posted work and moves the clock past the 500
        // ms throttle noted below, so the next performClick is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Signs in a student and opens the sale post screen as the app does. */
    private SecondHandTradePostActivity openTradePost() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.student(gateway.getRoot(), "authSuccess");
        CommunityTestSupport.signIn();
        // The page is opened only once the user center reports both the "authSuccess" status and a
        // bound account, so the route starts from a fully signed-in student.
        CommunityTestSupport.idleUntil(() -> "authSuccess".equals(UserCenter.INSTANCE.getStudentAuthStatus()) && UserCenter.INSTANCE.isBindTB());
        AppCompatActivity host = CommunityTestSupport.host();
        PostUtils.INSTANCE.openTradePostPage(host);
        CommunityTestSupport.settle();
        // The screen may be started from the host activity or through the application context, so
        // the host's shadow is checked first and the application's second.
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the sale post screen did not open", started);
        assertEquals(SecondHandTradePostActivity.class.getName(), started.getComponent().getClassName());
        return CommunityTestSupport.show(started);
    }

    @Test
    public void publishingSendsTheTypedFieldsAndTheAttachedFile() throws Exception {
        SecondHandTradePostActivity trade = openTradePost();

        // attach a file through the popup's "local file" entry and the system file picker
        File notes = gateway.newFile("calculus-notes.pdf");
        // The picked file gets five bytes of content, so the upload has something to pack.
        Files.write(notes.toPath(), "notes".getBytes(StandardCharsets.UTF_8));
        trade.findViewById(R.id.fl_add_file).performClick();
        pause(); // the screen lets one tap through each 500 ms
        // The popup exists only after the add-file tap above; its local-file entry starts the
        // picker for a result, which the next line captures.
        trade.getChoosePostFilePopup().getContentView().findViewById(R.id.tv_local_file).performClick();
        Intent picker = shadowOf(trade).getNextStartedActivityForResult().intent;
        // Answers the picker with RESULT_OK and a file URI, as the system picker would.
        shadowOf(trade).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        CommunityTestSupport.idleUntil(() -> trade.getSelectedFileSize() == 1);
        androidx.recyclerview.widget.RecyclerView files = trade.findViewById(R.id.rv_files);
        // Waits until the row is laid out with height, so the delete control checked next can be
        // measured.
        CommunityTestSupport.idleUntil(() -> files.getChildCount() == 1 && files.getChildAt(0).getHeight() > 0);
        assertTrue(files.getChildAt(0).findViewById(R.id.fl_delete_file).getHeight() > 0);

        ((EditText) trade.findViewById(R.id.et_goods_title)).setText("高数教材九成新");
        ((EditText) trade.findViewById(R.id.et_goods_content)).setText("附整本笔记，图书馆门口自取。");
        ((EditText) trade.findViewById(R.id.et_flower_num)).setText("20");
        // Lets the throttle window from the earlier taps pass before the post tap.
        pause();
        trade.findViewById(R.id.btn_post).performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.custom.post.publish"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        // Cuts the log at the first publish entry, so the checks read that request and what
        // follows it.
        String publish = log.substring(log.indexOf("mtop.tmall.campus.content.custom.post.publish"));
        assertTrue(publish, publish.contains("附整本笔记"));
        // the paid part: the title names the item, the flower price and the uploaded zip of the attached file
        assertTrue(publish, publish.contains("\\\"itemName\\\":\\\"高数教材九成新\\\""));
        assertTrue(publish, publish.contains("\\\"pointAmount\\\":\\\"20\\\""));
        assertTrue(publish, publish.contains(".zip"));
    }

    @Test
    public void leavingAndKeepingTheDraftRestoresItNextTime() throws Exception {
        SecondHandTradePostActivity trade = openTradePost();
        ((EditText) trade.findViewById(R.id.et_goods_title)).setText("宿舍台灯");
        // With a non-empty title, the back press asks whether to keep the draft; the keep button
        // is found among the open dialogs.
        trade.onBackPressed();
        CommunityTestSupport.settle();
        PublishPostTest.inDialogs(trade.getString(R.string.second_hand_keep)).performClick();
        CommunityTestSupport.settle();
        assertTrue(trade.isFinishing());

        // A fresh instance of the screen must read the kept draft back into its title field.
        SecondHandTradePostActivity again = CommunityTestSupport.show(new Intent(trade, SecondHandTradePostActivity.class));
        assertEquals("宿舍台灯", ((EditText) again.findViewById(R.id.et_goods_title)).getText().toString());
    }

    @Test
    public void deletingFromInsideATopicKeepsTheTextAfterIt() throws Exception {
        SecondHandTradePostActivity trade = openTradePost();
        EditText content = trade.findViewById(R.id.et_goods_content);
        content.setText("图书馆");
        trade.onTopicSelected(new ConfigInfo.TopicInfo("1", "校园", true));
        content.append("自取");
        // "图书馆#校园 自取": selecting "园 " inside the topic and deleting it removes the topic only
        content.getText().delete(5, 7);
        assertEquals("图书馆自取", content.getText().toString());
    }
}
