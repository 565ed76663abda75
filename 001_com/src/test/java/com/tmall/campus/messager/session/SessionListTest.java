/*
 * Checks the conversation list after an IM sign-in. The list must show the sample peer's name,
 * last message and an unread badge of 1. Tapping that peer's row must then open the one-to-one
 * chat, which shows the same message.
 */
package com.tmall.campus.messager.session;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.Messager;
import com.tmall.campus.messager.chat.NormalChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** /chat/list: the peer's conversation with its name, last message and unread badge; a tap opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionListTest extends ImTestSetup {
    @Test
    public void listShowsThePeersConversationWithItsBadge() throws Exception {
        AppCompatActivity host = imHost();

        Messager.INSTANCE.openMessager(host, "test");
        SessionActivity list = ImTestSetup.open(host, SessionActivity.class);
        ImTestSetup.waitShows(list.getWindow().getDecorView(), "你好，周末一起去图书馆吗？");
        assertTrue(ImTestSetup.shows(list, "小林"));
        // findViewById returns the first tv_unread in the view tree, and that badge must read 1.
        assertTrue(ImTestSetup.shows(list.findViewById(com.tmall.campus.messager.R.id.tv_unread), "1"));

        // The row is laid out within the list and a tap opens the conversation.
        ImTestSetup.laidOutRow(list.findViewById(com.tmall.campus.messager.R.id.session_rv), "小林").performClick();
        // The tap starts the chat through the list activity. The wait ends once that start is
        // recorded, so open can take it.
        ImTestSetup.idleUntil(() -> org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity() != null);
        NormalChatActivity chat = ImTestSetup.open(list, NormalChatActivity.class);
        ImTestSetup.waitShows(chat.findViewById(com.tmall.campus.messager.R.id.chat_rv), "你好，周末一起去图书馆吗？");
    }
}
