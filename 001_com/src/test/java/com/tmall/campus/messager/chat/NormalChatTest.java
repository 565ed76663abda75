package com.tmall.campus.messager.chat;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.Messager;
import com.tmall.campus.messager.R;
import com.tmall.campus.messager.session.SessionActivity;
import com.tmall.common.community.MessageEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** /chat/details for a user: sending "hello" shows it in the chat and in the conversation list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NormalChatTest extends ImTestSetup {
    @Test
    public void sendingHelloShowsInTheChatAndTheList() throws Exception {
        AppCompatActivity host = imHost();

        DRouter.build("/chat/details").putExtra("uid", "1003").putExtra("needDecode", false).start(host);
        ImTestSetup.idleUntil(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
        NormalChatActivity chat = ImTestSetup.open(host, NormalChatActivity.class);
        MessageEditText input = chat.findViewById(R.id.et_message);
        input.editTextOf().setText("hello");
        chat.findViewById(R.id.send_tv).performClick();
        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "hello");

        Messager.INSTANCE.openMessager(chat, "test");
        SessionActivity list = ImTestSetup.open(chat, SessionActivity.class);
        ImTestSetup.waitShows(list.getWindow().getDecorView(), "hello");
        assertTrue(ImTestSetup.shows(list, "hello"));
    }

    @Test
    public void aRejectedMessageShowsTheReasonUnderIt() throws Exception {
        System.setProperty("im.peer.dir", "../stubs/data/test/messager/im");
        AppCompatActivity host = imHost();

        DRouter.build("/chat/details").putExtra("uid", "1005").putExtra("needDecode", false).start(host);
        ImTestSetup.idleUntil(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
        NormalChatActivity chat = ImTestSetup.open(host, NormalChatActivity.class);
        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "有空聊聊吗");
        MessageEditText input = chat.findViewById(R.id.et_message);
        input.editTextOf().setText("在吗");
        chat.findViewById(R.id.send_tv).performClick();
        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "对方已关闭私信");
    }
}
