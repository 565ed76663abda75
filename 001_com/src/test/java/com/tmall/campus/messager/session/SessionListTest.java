package com.tmall.campus.messager.session;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.Messager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** /chat/list: the peer's conversation with its name, last message and unread badge. */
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
        assertTrue(ImTestSetup.shows(list.findViewById(com.tmall.campus.messager.R.id.tv_unread), "1"));
    }
}
