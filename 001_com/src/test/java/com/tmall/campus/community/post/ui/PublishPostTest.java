/*
 * Covers the post publisher and its picture adapter and video transcoder. Most tests open
 * PostActivity through openPublisher(), which signs in an "authSuccess" student and opens the page
 * the way the app does. They then fill the form through its views and dialogs, tap post, and
 * search the gateway's request log from the publish API onward. The find and inDialogs helpers
 * locate views by text and are also used by PostDetailTest. The adapter tests build a
 * SelectPicAdapter directly on a host activity. The last test transcodes two shadowed videos to
 * one output path inside a blocking coroutine.
 */
package com.tmall.campus.community.post.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.PostUtils;
import com.tmall.campus.community.R;
import com.tmall.campus.community.post.PublishType;
import com.tmall.campus.community.post.adapter.SelectPicAdapter;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.photoselector.MediaFile;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.video.VideoUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post: the form and its rows are laid out; the title, the typed text, the topic chosen in the topic search and a poll made in its dialog go in the publish API's request; a picture grid filled to a lower limit shows its pictures alone, videos of a replaced list are kept, a picture bound before the ones above it is checked, and videos transcoded to a given path each keep their own output. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublishPostTest {
    /**
     * Gateway root for each test; the publish tests read its request log.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared after each test because system properties outlive the test within the JVM.
        System.clearProperty("mtop.responses.dir");
    }

    /**
     * Depth-first search that checks a view before its children and returns the first TextView
     * whose text contains the string, or null; for example, "1条回复" finds "展开1条回复".
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view in a shown dialog whose text is text, else the first whose text holds it. */
    public static View inDialogs(String text) {
        // Pass 0 tries the exact-text search in every dialog before pass 1 falls back to a
        // substring match, so an exact match in a later dialog wins over a partial match in an
        // earlier one.
        for (int pass = 0; pass < 2; pass++) {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs that were shown but are now closed are skipped.
                View root = dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
                View found = root == null ? null : pass == 0 ? HomeTestSupport.find(root, text) : find(root, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Signs in a student and opens the publisher as the app does. */
    private Activity openPublisher() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.student(gateway.getRoot(), "authSuccess");
        CommunityTestSupport.signIn();
        // The publisher is opened only once the student's status and bound flag both read as
        // expected.
        CommunityTestSupport.idleUntil(() -> "authSuccess".equals(UserCenter.INSTANCE.getStudentAuthStatus()) && UserCenter.INSTANCE.isBindTB());
        AppCompatActivity host = CommunityTestSupport.host();
        // A null second argument opens the publisher with no preset config.
        PostUtils.INSTANCE.openPostPage(host, null);
        CommunityTestSupport.settle();
        // The start may be recorded on the host or on the application, so both are tried.
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the publisher did not open", started);
        assertEquals(PostActivity.class.getName(), started.getComponent().getClassName());
        Activity publisher = CommunityTestSupport.show(started);
        // The extra settle lets the form lay out before callers measure its views.
        CommunityTestSupport.settle();
        return publisher;
    }

    @Test
    public void publishingSendsTheTypedTextAndTheChosenTopic() throws Exception {
        Activity publisher = openPublisher();
        // the form's text and its picture grid (the add tile) are laid out
        assertTrue(publisher.findViewById(R.id.et_post).getHeight() > 0);
        androidx.recyclerview.widget.RecyclerView pics = publisher.findViewById(R.id.rv_pics);
        assertTrue(pics.getChildCount() > 0 && pics.getChildAt(0).getHeight() > 0);

        // Tapping the topic field opens the topic search dialog, which is searched by the topic's
        // text.
        publisher.findViewById(R.id.fl_topic).performClick();
        CommunityTestSupport.idleUntil(() -> inDialogs("期末复习搭子") != null);
        View row = inDialogs("期末复习搭子");
        // Climbs to the direct child of the RecyclerView, which is the row that takes the tap; the
        // text must sit inside a RecyclerView for the loop to end.
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        assertTrue("the topic row has no height", row.getHeight() > 0);
        row.performClick();
        CommunityTestSupport.settle();
        EditText text = publisher.findViewById(R.id.et_post);
        // append types the text after whatever the chosen topic put into the field.
        text.append("今晚七点图书馆三楼一起复习高数，带上错题本。");
        publisher.findViewById(R.id.btn_post).performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.custom.post.publish"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        // Cutting the log at the publish call keeps the earlier requests out of the checks.
        String publish = log.substring(log.indexOf("mtop.tmall.campus.content.custom.post.publish"));
        assertTrue(publish, publish.contains("今晚七点图书馆三楼一起复习高数"));
        assertTrue(publish, publish.contains("t1002"));
        // The title is matched as it appears in the request JSON, with its quotes included.
        assertTrue(publish, publish.contains("\"title\":\"其他 | \""));
    }

    @Test
    public void aTopicChosenAfterTypedTextIsSentWithItsWholeLength() throws Exception {
        Activity publisher = openPublisher();
        EditText text = publisher.findViewById(R.id.et_post);
        // Five characters are typed before the topic is inserted, which sets the expected
        // startIndex.
        text.append("周五晚上，");
        publisher.findViewById(R.id.fl_topic).performClick();
        CommunityTestSupport.idleUntil(() -> inDialogs("期末复习搭子") != null);
        View row = inDialogs("期末复习搭子");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        CommunityTestSupport.settle();
        // This text goes after the inserted topic, so the topic's span must keep its full length.
        text.append("图书馆三楼一起复习高数，带上错题本。");
        publisher.findViewById(R.id.btn_post).performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.custom.post.publish"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        // "#期末复习搭子 " is 8 characters and starts after the 5 typed ones
        String publish = log.substring(log.indexOf("mtop.tmall.campus.content.custom.post.publish")).replace("\\", "");
        assertTrue(publish, publish.contains("\"startIndex\":5"));
        assertTrue(publish, publish.contains("\"length\":8"));
    }

    @Test
    public void aPollMadeInItsDialogGoesWithThePost() throws Exception {
        Activity publisher = openPublisher();
        View poll = publisher.findViewById(R.id.fl_vote);
        // The poll entry must have a size, so that a user could tap it.
        assertTrue(poll.getWidth() > 0 && poll.getHeight() > 0);
        poll.performClick();
        CommunityTestSupport.settle();
        // The poll dialog is a DialogFragment tagged "create_vote" on the publisher.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                ((AppCompatActivity) publisher).getSupportFragmentManager().findFragmentByTag("create_vote");
        assertNotNull("the poll dialog did not open", dialog);
        View sheet = dialog.getDialog().getWindow().getDecorView();
        ((EditText) sheet.findViewById(R.id.et_topic_title)).setText("周末去哪玩");
        androidx.recyclerview.widget.RecyclerView options = sheet.findViewById(R.id.rv_vote_options);
        // Settling first binds the option rows before they are counted.
        CommunityTestSupport.settle();
        assertTrue(options.getChildCount() >= 2);
        String[] answers = {"西湖", "灵隐寺"};
        // Only the first two option rows are filled, with one answer each.
        for (int i = 0; i < 2; i++) {
            View row = options.getChildAt(i);
            assertTrue("option row " + i + " has no height", row.getHeight() > 0);
            ((EditText) row.findViewById(R.id.et_option)).setText(answers[i]);
        }
        // Settling lets the done button pick up its enabled state after the edits.
        CommunityTestSupport.settle();
        View done = sheet.findViewById(R.id.tv_create_vote);
        assertTrue(done.getHeight() > 0 && done.isEnabled());
        done.performClick();
        CommunityTestSupport.settle();
        // The publisher's tv_vote showing the poll title means the poll was accepted.
        CommunityTestSupport.idleUntil(() -> ((TextView) publisher.findViewById(R.id.tv_vote)).getText().toString().contains("周末去哪玩"));

        ((EditText) publisher.findViewById(R.id.et_post)).append("周六出去玩，大家投个票吧。");
        publisher.findViewById(R.id.btn_post).performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.custom.post.publish"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        String publish = log.substring(log.indexOf("mtop.tmall.campus.content.custom.post.publish"));
        // The request must carry the poll title and an option.
        assertTrue(publish, publish.contains("周末去哪玩") && publish.contains("灵隐寺"));
    }

    @Test
    public void aGridFilledToALowerLimitShowsItsPicturesWithoutTheAddTile() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        AppCompatActivity host = CommunityTestSupport.host();
        SelectPicAdapter adapter = new SelectPicAdapter(host, true, PublishType.CUSTOM_POST);
        // With a limit of 3 and three pictures, the grid is full, so the expected child count is
        // 3, not 3 pictures plus an add tile.
        adapter.setMaxSize(3);
        adapter.setData(Arrays.asList(new MediaFile("a.jpg", "image", 0), new MediaFile("b.jpg", "image", 1), new MediaFile("c.jpg", "image", 2)));
        androidx.recyclerview.widget.RecyclerView grid = new androidx.recyclerview.widget.RecyclerView(host);
        // Three columns fit all the pictures in one row, so each one is attached.
        grid.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(host, 3));
        host.setContentView(grid);
        grid.setAdapter(adapter);
        CommunityTestSupport.settle();
        assertEquals(3, grid.getChildCount());
    }

    @Test
    public void videosChosenAfterAReplacedListAreKept() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        SelectPicAdapter adapter = new SelectPicAdapter(CommunityTestSupport.host(), true, PublishType.CUSTOM_POST);
        adapter.setData(Arrays.asList(new MediaFile("a.mp4", "video", 0), new MediaFile("b.mp4", "video", 1)));
        adapter.setData(Arrays.asList(new MediaFile("c.mp4", "video", 0), new MediaFile("d.mp4", "video", 1)));
        // The second setData replaces the first list, so two videos remain, not four.
        assertEquals(2, adapter.getData().size());
    }

    @Test
    public void aPictureBoundBeforeTheOnesAboveItIsChecked() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        AppCompatActivity host = CommunityTestSupport.host();
        SelectPicAdapter adapter = new SelectPicAdapter(host, true, PublishType.CUSTOM_POST);
        File wide = gateway.newFile("wide.png");
        // A 700 by 100 PNG is written as the picture that the adapter must flag as too wide.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(700, 100, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", wide);
        adapter.setData(Arrays.asList(new MediaFile("a.jpg", "image", 0), new MediaFile("b.jpg", "image", 1), new MediaFile(wide.getPath(), "image", 2)));
        androidx.recyclerview.widget.RecyclerView grid = new androidx.recyclerview.widget.RecyclerView(host);
        grid.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(host, 3));
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.onCreateViewHolder(grid, SelectPicAdapter.PIC_VIEW_TYPE);
        // Only position 2 is bound; positions 0 and 1 never are, which is the order a prefetch can
        // produce.
        adapter.onBindViewHolder(row, 2); // as a prefetch binds a row ahead
        assertTrue("the too wide picture is not flagged", adapter.isPicWHInvalid());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void severalVideosWithAnOutputPathEachKeepTheirOwnTranscode() throws Exception {
        HomeTestSupport.app();
        List<String> inputs = new ArrayList<>();
        for (String name : new String[]{"a.mov", "b.mov"}) {
            String path = gateway.newFile(name).getPath();
            // Each input gets shadowed 640x480 metadata and one AVC track with 16 placeholder
            // bytes, so the transcoder sees a video.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 640, 480), new byte[16]);
            inputs.add(path);
        }
        // Both inputs are given the same output path.
        String out = new File(gateway.getRoot(), "out.mp4").getPath();
        // The suspend function is called from Java by handing the lambda's continuation to
        // transcodeVideo inside runBlocking.
        List<String> outputs = (List<String>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> VideoUtil.INSTANCE.transcodeVideo(inputs, out, null, cont));
        // Two distinct output paths show that each input kept its own transcode instead of sharing
        // the given one.
        assertEquals(2, new HashSet<>(outputs).size());
    }
}
