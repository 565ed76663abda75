package com.tmall.campus.messager.service;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.Messager;
import com.tmall.campus.messager.R;
import com.tmall.campus.messager.session.SessionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The folded customer-service row opens the shops' list, a shop opens its chat with its phone entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerServiceTest extends ImTestSetup {
    @Test
    public void customerServiceRowLeadsToTheShopsChat() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        ImTestSetup.imLoggedIn();
        ImTestSetup.router();
        AppCompatActivity host = ImTestSetup.host();

        Messager.INSTANCE.openMessager(host, "test");
        SessionActivity list = ImTestSetup.open(host, SessionActivity.class);
        ImTestSetup.waitShows(list.getWindow().getDecorView(), "客服消息");
        ImTestSetup.clickRow(list.getWindow().getDecorView(), "客服消息");
        CustomerServiceSessionActivity shops = ImTestSetup.open(list, CustomerServiceSessionActivity.class);
        ImTestSetup.waitShows(shops.getWindow().getDecorView(), "校园洗衣房");
        ImTestSetup.clickRow(shops.getWindow().getDecorView(), "校园洗衣房");
        CustomerServiceChatActivity chat = ImTestSetup.open(shops, CustomerServiceChatActivity.class);

        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "请问有什么可以帮您");
        ImTestSetup.idleUntil(() -> chat.findViewById(R.id.tv_phone_number).getVisibility() == View.VISIBLE);
        assertTrue(ImTestSetup.shows(chat, "校园洗衣房"));
        String log = ImTestSetup.read(new File(gateway, "requests.log"));
        assertTrue(log, log.contains("mtop.tmall.campus.content.applet.customer.service.info"));
    }
}
