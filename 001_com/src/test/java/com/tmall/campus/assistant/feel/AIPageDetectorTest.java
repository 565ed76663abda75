/*
 * Checks that opening a perceptible page logs the feel event, and that a pushed bubble carrying
 * that page's session shows only while the page is resumed. The first test copies the messager
 * answers into the gateway and opens PhotoSolveDetailActivity. It then takes the pageSessionId
 * from the logged feel request, builds an ACCS push with it and sends it through
 * MessageDispatcher. After the page is paused, the same push must show nothing. The second test
 * sends an isForce bubble that has no url and expects it on the host screen.
 */
package com.tmall.campus.assistant.feel;

import android.app.Application;
import android.content.Intent;

import com.tmall.campus.assistant.AssistantInitJob;
import com.tmall.campus.assistant.base.view.InnerNotification;
import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.photosolve.PhotoSolveDetailActivity;
import com.tmall.campus.push.protocol.MessageDispatcher;
import com.tmall.campus.push.protocol.MessageInfo;
import com.tmall.campus.utils.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A page the settings mark perceptible is reported; the push bubble for it shows while the page is open, not after. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIPageDetectorTest extends ImTestSetup {
    @Test
    public void bubbleOnlyWhileTheReportedPageIsOpen() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        // Copies every messager answer file into the gateway, replacing any file with the same
        // name, so the page's calls find replies.
        for (File f : new File("../stubs/data/test/messager/mtop").listFiles()) {
            Files.copy(f.toPath(), new File(gateway, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ImTestSetup.startAndSignIn();
        // The activity stack is set up with the application before the page is built below.
        ActivityStack.INSTANCE.init(RuntimeEnvironment.getApplication());
        new AssistantInitJob().run();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSolveDetailActivity.class).putExtra("id", "1");
        ActivityController<PhotoSolveDetailActivity> page = Robolectric.buildActivity(PhotoSolveDetailActivity.class, intent).setup();
        File log = new File(gateway, "requests.log");
        // The feel request is not sent at once, so the log is polled until it names the event API.
        ImTestSetup.idleUntil(() -> ImTestSetup.read(log).contains("mtop.tmall.campus.ai.agent.assistant.event.feel"));
        // Takes the first pageSessionId in the log; the push below reuses it so that it refers to
        // this page's session.
        Matcher id = Pattern.compile("\"pageSessionId\"\\s*:\\s*\"([^\"]+)\"").matcher(ImTestSetup.read(log));
        // The result of find is not checked, so group(1) throws if no session id was logged.
        id.find();
        MessageInfo push = new MessageInfo(AIPageDetector.ACCS_MESSAGE_TYPE,
                "{\"pageSessionId\":\"" + id.group(1) + "\",\"bubbleText\":\"这道题还有疑问？问问AI\",\"url\":\"/aiassistant/chat?from=feel\"}");
        // The push is sent again on every poll rather than once, so the check does not depend on
        // when the detector is ready to show it.
        ImTestSetup.idleUntil(() -> {
            MessageDispatcher.INSTANCE.dispatchMessage(push);
            return ImTestSetup.shows(page.get(), "这道题还有疑问？问问AI");
        });

        // Runs pending main-looper work, then removes every notification, so the second check
        // starts from a screen without the bubble.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        InnerNotification.INSTANCE.dismissAllNotificationsDirectly();
        // With the page paused, the identical push is sent once more.
        page.pause();
        MessageDispatcher.INSTANCE.dispatchMessage(push);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Nothing shows: the push names a session whose page is no longer resumed.
        assertFalse(ImTestSetup.shows(page.get(), "这道题还有疑问？问问AI"));
    }

    /** A forced bubble without a url still shows, with no route to open. */
    @Test
    public void aBubbleWithoutAUrlShows() throws Exception {
        ImTestSetup.gateway(tmp);
        ImTestSetup.startAndSignIn();
        ActivityStack.INSTANCE.init(RuntimeEnvironment.getApplication());
        new AssistantInitJob().run();
        // A plain host activity is the screen on which the forced bubble must appear.
        android.app.Activity page = ImTestSetup.host();

        // isForce is set, with neither a pageSessionId nor a url; the bubble must still show on
        // the current page.
        MessageDispatcher.INSTANCE.dispatchMessage(new MessageInfo(AIPageDetector.ACCS_MESSAGE_TYPE,
                "{\"isForce\":true,\"bubbleText\":\"有疑问？问问AI\"}"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(ImTestSetup.shows(page, "有疑问？问问AI"));
    }
}
