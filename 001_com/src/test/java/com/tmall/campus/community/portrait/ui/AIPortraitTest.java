/*
 * Drives the AI portrait flow across several activities with native graphics, writing each api's
 * answer into the gateway folder before the screen asks for it. The main test picks a generated
 * JPEG selfie, waits for the button label to change after face.recognize, agrees to the terms and
 * checks that task.create carries the ossKey logged with face.recognize. It then follows the
 * generating dialog to the task list, retries the failed task and opens the finished one. The
 * other tests check that cancelling the notification prompt starts nothing, and that the
 * generating dialog's countdown closes it and then stops.
 */
package com.tmall.campus.community.portrait.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.R;
import com.tmall.campus.community.portrait.bean.InspirationResource;
import com.tmall.campus.community.post.ui.PublishPostTest;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Making an AI portrait: a picked selfie is uploaded and checked, the task is created after the terms; the task list lays out its rows, a finished one opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AIPortraitTest extends HomeTestSupport {
    /**
     * Wraps data in a success envelope and writes it as the api name plus .json, so a later call
     * for the same api replaces the earlier answer.
     */
    private void answer(String api, String data) throws Exception {
        String json = "{\"api\":\"" + api + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::调用成功\"],\"data\":" + data + "}";
        Files.write(new File(gateway.getRoot(), api + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Unlike CommunityTestSupport.laidOut, this asserts on its own and checks only width and
     * height, not whether the view is shown.
     */
    private static void laidOut(View view) {
        assertTrue(view + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
    }

    @Test
    public void aPickedSelfieBecomesATaskThatTheListShows() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String p = "mtop.tmall.campus.content.";
        answer(p + "ai.inspriation.photo.leftusetimes.get", "{\"remainingDayUseTimes\":\"3\"}");
        answer(p + "face.recognize", "{\"success\":true,\"gender\":1}");
        answer(p + "ai.inspriation.photo.task.create", "{\"myTask\":{\"id\":\"7003\",\"status\":\"WAITING_EXECUTE\"}}");
        // One task template whose three %s fill id, title and status in that order; 7001 with
        // SUCCESS and 7002 with FAILED give the list one finished row and one failed row.
        String task = "{\"id\":\"%s\",\"styleId\":\"11\",\"styleTitle\":\"%s\",\"status\":\"%s\",\"generateImage\":\"\",\"generateThumbnailImage\":\"\",\"originalThumbnailImage\":\"\"}";
        answer(p + "ai.inspriation.photo.mytasks.get", "{\"myTasks\":[" + String.format(task, "7001", "毕业季写真", "SUCCESS")
                + "," + String.format(task, "7002", "樱花写真", "FAILED") + "]}");
        // The single-task query answers with the same finished task 7001 that appears in the list.
        answer(p + "ai.inspriation.photo.mytask.get", "{\"myTask\":" + String.format(task, "7001", "毕业季写真", "SUCCESS") + "}");

        AppCompatActivity host = CommunityTestSupport.host();
        MakeAIPhotoActivity.Companion.start(host, "3", new InspirationResource.AIPhotoStyle("11", "去做写真", null, null, null, "毕业季写真", null, null));
        // The started intent is only recorded, so it is taken from the host's queue and passed to
        // show to get a running activity.
        MakeAIPhotoActivity make = CommunityTestSupport.show(shadowOf(host).getNextStartedActivity());
        CommunityTestSupport.settle();
        View button = make.findViewById(R.id.cl_button);
        laidOut(button);
        laidOut(make.findViewById(R.id.iv_portrait));

        // the button opens the picker; the picked selfie is uploaded and checked
        File selfie = gateway.newFile("selfie.jpg");
        // A real, decodable 600 by 800 JPEG is written so the picked file is an actual image.
        ImageIO.write(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB), "jpg", selfie);
        button.performClick();
        CommunityTestSupport.settle();
        // Reading the picker intent also removes it from the queue, so it cannot be mistaken later
        // for the task list's intent.
        assertNotNull("the picker did not open", shadowOf(make).getNextStartedActivity());
        HomeTestSupport.pickInGallery(selfie);
        TextView label = make.findViewById(R.id.tv_button);
        // The label switching to the generate text marks the end of the upload and face check;
        // contentEquals compares the text without depending on its CharSequence type.
        CommunityTestSupport.idleUntil(() -> make.getString(R.string.portrait_generate).contentEquals(label.getText()));
        assertTrue(CommunityTestSupport.requests(gateway.getRoot()).contains(p + "face.recognize"));

        // generating asks for the terms first; agreeing creates the task with the uploaded selfie
        button.performClick();
        CommunityTestSupport.settle();
        View agree = PublishPostTest.inDialogs(make.getString(R.string.ai_agreement_confirm));
        assertNotNull("the terms did not show", agree);
        laidOut(agree);
        agree.performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains(p + "ai.inspriation.photo.task.create"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        String create = log.substring(log.indexOf(p + "ai.inspriation.photo.task.create"));
        // Takes the first ossKey value after the face.recognize entry; both character classes hold
        // backslash, quote and colon, so the value is found in escaped and in plain JSON alike.
        java.util.regex.Matcher key = java.util.regex.Pattern.compile("ossKey[\\\\\":]+([^\\\\\",}]+)")
                .matcher(log.substring(log.indexOf(p + "face.recognize")));
        assertTrue(log, key.find());
        // The same key in the create request ties the new task to the uploaded selfie, and styleId
        // must be sent with it.
        assertTrue(create, create.contains(key.group(1)) && create.contains("styleId"));

        // the generating dialog leads to the task list, whose rows are laid out; a finished task opens
        CommunityTestSupport.settle();
        // Matched by the start of the label only, since the rest of it changes with the dialog's
        // countdown.
        View ok = PublishPostTest.inDialogs("我知道了（");
        assertNotNull("the generating dialog did not show", ok);
        ok.performClick();
        CommunityTestSupport.settle();
        Intent list = shadowOf(make).getNextStartedActivity();
        // The list can be started from the activity or from the application, so both recorded
        // queues are checked.
        if (list == null) {
            list = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the task list did not open", list);
        assertEquals(AIPhotoListActivity.class.getName(), list.getComponent().getClassName());
        AIPhotoListActivity tasks = CommunityTestSupport.show(list);
        RecyclerView rows = tasks.findViewById(R.id.rv);
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(rows, "樱花写真"));
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue("row " + i + " has no height", rows.getChildAt(i).getHeight() > 0);
        }
        // The retry text belongs to the FAILED task 7002's row, and clicking it must send
        // task.regenerate.
        View retry = find(rows, tasks.getString(R.string.ai_photo_retry));
        laidOut(retry);
        retry.performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains(p + "ai.inspriation.photo.task.regenerate"));
        View done = find(rows, "毕业季写真");
        // Climbs from the title text to the RecyclerView's direct child, the row whose click opens
        // the finished task.
        while (done.getParent() != rows) {
            done = (View) done.getParent();
        }
        done.performClick();
        CommunityTestSupport.settle();
        Intent detail = shadowOf(tasks).getNextStartedActivity();
        assertNotNull("the finished portrait did not open", detail);
        assertEquals(AIRealDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity portrait = CommunityTestSupport.show(detail);
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(portrait.getWindow().getDecorView(), "毕业季写真"));
        laidOut(portrait.findViewById(R.id.fl_save_album));
    }

    /** Cancelling the task list's notification prompt opens no settings page. */
    @Test
    public void cancellingTheNotificationPromptOpensNoSettings() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.signIn();
        // With notifications reported as off, opening the list brings up the prompt whose cancel
        // button is found below.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        AIPhotoListActivity tasks = CommunityTestSupport.show(new Intent(app, AIPhotoListActivity.class));
        View cancel = PublishPostTest.inDialogs(tasks.getString(com.tmall.campus.ui.R.string.dialog_cancel));
        assertNotNull("the prompt did not show", cancel);
        cancel.performClick();
        CommunityTestSupport.settle();
        assertNull(shadowOf(tasks).getNextStartedActivity());
    }

    /** The generating dialog's countdown closes it and then stops. */
    @Test
    public void theGeneratingCountdownStopsWithItsDialog() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        GenerateAIPhotoDialog dialog = new GenerateAIPhotoDialog();
        dialog.show(CommunityTestSupport.host().getSupportFragmentManager(), null);
        // Advances the main looper's clock by six seconds, past the countdown, without real
        // waiting; the dialog must be detached by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(dialog.isAdded());
        TextView confirm = dialog.getRootView().findViewById(R.id.tv_confirm);
        String shown = confirm.getText().toString();
        // Three more seconds with the text unchanged show that the countdown no longer updates the
        // closed dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, confirm.getText().toString());
    }
}
