/*
 * Drives the one-to-one chat screen under Robolectric. Each test signs in through the shared
 * setup, routes /chat/details with a user id from a host activity, and takes the started
 * NormalChatActivity. The private helpers form a chain: route starts the route and waits until the
 * host has recorded the start, routed takes that intent, and chatWith opens the activity from it.
 */
package com.tmall.campus.messager.chat;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.Messager;
import com.tmall.campus.messager.R;
import com.tmall.campus.messager.session.SessionActivity;
import com.tmall.campus.ui.widget.CenterImageSpan;
import com.tmall.common.community.MessageEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** /chat/details for a user: sending "hello" shows it in the chat and in the conversation list; the quick items and the long-press operations work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NormalChatTest extends ImTestSetup {
    @Test
    public void sendingHelloShowsInTheChatAndTheList() throws Exception {
        NormalChatActivity chat = chatWith("1003");
        MessageEditText input = chat.findViewById(R.id.et_message);
        // The text goes into the inner EditText of the MessageEditText, which is the field the
        // send tap reads here.
        input.editTextOf().setText("hello");
        chat.findViewById(R.id.send_tv).performClick();
        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "hello");
        // laidOutRow returns the row holding the text, and the long press below is made on that
        // row.
        View row = ImTestSetup.laidOutRow(chat.findViewById(R.id.chat_rv), "hello");

        // A long press on the message offers copy, recall and cancel; copy puts the text on the clipboard.
        row.performLongClick();
        // The long press must show a MessageLongClickDialog on the chat, and its view supplies the
        // copy, recall and cancel items.
        MessageLongClickDialog ops = ImTestSetup.dialog(chat, MessageLongClickDialog.class);
        assertEquals("撤回", String.valueOf(((TextView) ops.getView().findViewById(R.id.tv_recall)).getText()));
        assertTrue(ImTestSetup.shows(ImTestSetup.laidOut(ops.getView().findViewById(R.id.tv_cancel)), "取消"));
        ImTestSetup.settle();
        ImTestSetup.laidOut(ops.getView().findViewById(R.id.tv_copy)).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

        // Opening the messager from the chat puts the conversation list in front, and the sent
        // text must show there too.
        Messager.INSTANCE.openMessager(chat, "test");
        SessionActivity list = ImTestSetup.open(chat, SessionActivity.class);
        ImTestSetup.waitShows(list.getWindow().getDecorView(), "hello");
        assertTrue(ImTestSetup.shows(list, "hello"));

        // A quick item of the title bar is a labelled tap target that sends its message.
        ImTestSetup.settle();
        View huhu = ImTestSetup.laidOut(chat.findViewById(R.id.cl_huhu));
        assertTrue(ImTestSetup.shows(huhu, "呼呼"));
        // The count is taken before the tap. The wait below ends only once the adapter holds more
        // items, which is how the sent quick message is detected.
        int before = chat.getChatAdapter().getItemCount();
        huhu.performClick();
        ImTestSetup.idleUntil(() -> chat.getChatAdapter().getItemCount() > before);
    }

    @Test
    public void aChatWithUnreadMessagesOpensAndMarksThemRead() throws Exception {
        // What the main thread throws outside a call (a refresh run by a coroutine) lands here.
        List<Throwable> thrown = new ArrayList<>();
        // Exceptions that reach this thread's uncaught handler are collected instead of ending the
        // run, so the check after the finally block can report them.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));

        try {
            NormalChatActivity chat = chatWith("1002");
            ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "周末一起去图书馆吗");
            ImTestSetup.laidOutRow(chat.findViewById(R.id.chat_rv), "周末一起去图书馆吗");
            ImTestSetup.settle();
            // The first adapter item is the peer's unread message, and opening the chat must have
            // flagged it as read.
            assertTrue(chat.getChatAdapter().getItems().get(0).getOrigin().isRead);
        } finally {
            // The handler is reset in finally so that a failing assertion above does not leave the
            // collecting handler on the thread.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertTrue(thrown.toString(), thrown.isEmpty());
    }

    @Test
    public void aRejectedMessageShowsTheReasonUnderIt() throws Exception {
        // Switches the peer data to the test's own directory before the chat opens, so peer 1005
        // comes from there.
        System.setProperty("im.peer.dir", "../stubs/data/test/messager/im");
        NormalChatActivity chat = chatWith("1005");
        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "有空聊聊吗");
        MessageEditText input = chat.findViewById(R.id.et_message);
        input.editTextOf().setText("在吗");
        chat.findViewById(R.id.send_tv).performClick();
        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "对方已关闭私信");
    }

    @Test
    public void anotherChatOpenedInTheSameScreenStartsWithAnEmptyInput() throws Exception {
        AppCompatActivity host = imHost();
        // The activity is built straight from the first routed intent, so the same instance can
        // later be handed a second one.
        ActivityController<NormalChatActivity> chat = Robolectric.buildActivity(NormalChatActivity.class, routed(host, "1003")).setup();
        MessageEditText input = chat.get().findViewById(R.id.et_message);
        input.editTextOf().setText("还没发");
        // newIntent delivers the 1002 route to the running activity instead of creating another
        // one.
        chat.newIntent(routed(host, "1002"));
        ImTestSetup.waitShows(chat.get().findViewById(R.id.chat_rv), "周末一起去图书馆吗");
        // The input was looked up before newIntent, so this checks that the same field lost its
        // unsent draft.
        assertEquals("", String.valueOf(input.editTextOf().getText()));
    }

    /** An emoji token whose closing ']' is typed by hand becomes its image. */
    @Test
    public void aTokenClosedByHandBecomesItsImage() throws Exception {
        NormalChatActivity chat = chatWith("1003");
        EditText et = ((MessageEditText) chat.findViewById(R.id.et_message)).editTextOf();
        et.setText("[呼呼");
        // The closing bracket is appended as a separate edit, so the conversion must happen on a
        // change to text that is already there.
        et.getText().append("]");
        // Exactly one image span must cover the whole text, because the one token becomes one
        // image.
        assertEquals(1, et.getText().getSpans(0, et.length(), CenterImageSpan.class).length);
    }

    /** The intent that /chat/details for the user starts. */
    private static Intent routed(AppCompatActivity host, String uid) {
        route(host, uid);
        // getNextStartedActivity removes the intent from the host's record, so each routed call
        // uses up the start that route made.
        return org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
    }

    /** Starts /chat/details for the user from host and waits until its activity is started. */
    private static void route(AppCompatActivity host, String uid) {
        DRouter.build("/chat/details").putExtra("uid", uid).putExtra("needDecode", false).start(host);
        // Peeking leaves the intent in place, so routed or open can still take it after the wait.
        ImTestSetup.idleUntil(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
    }

    /** Signs in and opens /chat/details for the user. */
    private NormalChatActivity chatWith(String uid) throws Exception {
        AppCompatActivity host = imHost();
        route(host, uid);
        return ImTestSetup.open(host, NormalChatActivity.class);
    }
}
