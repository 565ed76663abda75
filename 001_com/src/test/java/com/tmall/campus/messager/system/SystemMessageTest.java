/*
 * Covers the system notices and the pop-up for new messages. The first test opens the system row
 * from the conversation list and taps a notice's action. It then appends a message to a peer's
 * file, refreshes the unread count and expects the message and the peer's name on the front
 * activity. The second test expects the same pop-up for a peer whose id contains the signed-in
 * account. Both tests set im.peer.dir to a temporary folder before signing in.
 */
package com.tmall.campus.messager.system;

import android.app.Application;
import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.LoginHandler;
import com.tmall.campus.messager.Messager;
import com.tmall.campus.messager.session.SessionActivity;
import com.tmall.campus.utils.AppLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** The system row opens the notices (/chat/system); a peer's new message pops up over the screen in front. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemMessageTest extends ImTestSetup {
    @Test
    public void systemNoticesOpenAndNewMessagesPopUp() throws Exception {
        // The peer files are copied so the test can edit 1002's file without changing the shared
        // stub data.
        File peers = tmp.newFolder("im");
        for (File f : new File("../stubs/data/im").listFiles()) {
            if (f.getName().endsWith(".json")) Files.copy(f.toPath(), new File(peers, f.getName()).toPath());
        }
        // The property is set before imHost so that the sign-in reads peers from the copy.
        System.setProperty("im.peer.dir", peers.getPath());
        AppCompatActivity host = imHost();

        Messager.INSTANCE.openMessager(host, "test");
        SessionActivity list = ImTestSetup.open(host, SessionActivity.class);
        ImTestSetup.waitShows(list.getWindow().getDecorView(), "学生认证已通过");
        ImTestSetup.clickRow(list.getWindow().getDecorView(), "系统通知");
        SystemMessageActivity notices = ImTestSetup.open(list, SystemMessageActivity.class);
        ImTestSetup.waitShows(notices.getWindow().getDecorView(), "你的学生认证已通过审核");
        View notice = ImTestSetup.laidOutRow(notices.findViewById(com.tmall.campus.messager.R.id.chat_rv), "你的学生认证已通过审核");
        View action = ImTestSetup.laidOut(notice.findViewById(com.tmall.campus.messager.R.id.action_tv));
        assertTrue(ImTestSetup.shows(action, "查看详情"));
        action.performClick();
        // The start may be recorded either on the notices activity or on the application, and
        // either one counts.
        ImTestSetup.idleUntil(() -> org.robolectric.Shadows.shadowOf(notices).peekNextStartedActivity() != null
                || org.robolectric.Shadows.shadowOf(notices.getApplication()).peekNextStartedActivity() != null);

        String peer = new String(Files.readAllBytes(new File(peers, "1002.json").toPath()), "UTF-8");
        // Inserts a message just before the closing "]\n}". This only works if the messages array
        // ends the file in exactly that form.
        Files.write(new File(peers, "1002.json").toPath(),
                peer.replace("]\n}", ", {\"text\": \"图书馆见！\"}]\n}").getBytes("UTF-8"));
        // Nothing else runs between the file write and the wait, so this refresh is what brings
        // the new message in.
        LoginHandler.INSTANCE.refreshUnreadCount();
        // Whatever activity is in front at this point must show the pop-up.
        Activity front = AppLifecycle.INSTANCE.getTopActivity();
        ImTestSetup.waitShows(front.getWindow().getDecorView(), "图书馆见！");
        assertTrue(ImTestSetup.shows(front, "小林"));
    }

    @Test
    public void aPeerWhoseIdContainsMineStillPopsUp() throws Exception {
        // The peer folder starts empty, so student2 is the only peer once its file is written.
        File peers = tmp.newFolder("im");
        System.setProperty("im.peer.dir", peers.getPath());
        imHost();
        // The signed-in account is "student"; this peer's id only contains it.
        Files.write(new File(peers, "student2.json").toPath(), ("{\"uid\": \"student2\", \"bizType\": \"0\","
                + " \"messages\": [{\"text\": \"明天见！\"}]}").getBytes("UTF-8"));
        // The file is written after sign-in, so only this refresh can find the new peer.
        LoginHandler.INSTANCE.refreshUnreadCount();
        ImTestSetup.waitShows(AppLifecycle.INSTANCE.getTopActivity().getWindow().getDecorView(), "明天见！");
    }
}
