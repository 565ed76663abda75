/*
 * Walks the customer-service path the way a user does. openShopChat signs in to IM, opens the
 * conversation list, taps the folded customer-service row and then the laundry shop, and returns
 * that shop's chat once its greeting shows. Each test stubs the gateway calls it needs before
 * calling openShopChat. One test checks the phone dialog and the dial intent, and the other checks
 * that the order picker's result comes back into the chat.
 */
package com.tmall.campus.messager.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.Messager;
import com.tmall.campus.messager.R;
import com.tmall.campus.messager.service.order.OrderListActivity;
import com.tmall.campus.messager.session.SessionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folded customer-service row opens the shops' list, a shop opens its chat with its phone numbers and its order picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerServiceTest extends ImTestSetup {
    /** The shop's chat as the user reaches it: the conversation list, its customer-service row, the shop. */
    private CustomerServiceChatActivity openShopChat() {
        ImTestSetup.imLoggedIn();
        ImTestSetup.router();
        AppCompatActivity host = ImTestSetup.host();

        Messager.INSTANCE.openMessager(host, "test");
        SessionActivity list = ImTestSetup.open(host, SessionActivity.class);
        ImTestSetup.waitShows(list.getWindow().getDecorView(), "客服消息");
        // clickRow taps the row that holds this text in the list window.
        ImTestSetup.clickRow(list.getWindow().getDecorView(), "客服消息");
        CustomerServiceSessionActivity shops = ImTestSetup.open(list, CustomerServiceSessionActivity.class);
        ImTestSetup.waitShows(shops.getWindow().getDecorView(), "校园洗衣房");
        ImTestSetup.clickRow(shops.getWindow().getDecorView(), "校园洗衣房");
        // Each screen is opened from the one before it, which follows the chain of started
        // activities.
        CustomerServiceChatActivity chat = ImTestSetup.open(shops, CustomerServiceChatActivity.class);
        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "请问有什么可以帮您");
        return chat;
    }

    @Test
    public void customerServiceRowLeadsToTheShopsChatAndItsNumbers() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        // Two numbers with descriptions are stubbed, and the dialog shows each one as
        // "description:number".
        ImTestSetup.answer(gateway, "mtop.tmall.campus.content.applet.customer.service.info", "{\"customerPhoneList\": ["
                + "{\"phone\": \"0571-88886666\", \"phoneDesc\": \"洗衣房服务热线\"}, {\"phone\": \"0571-88887777\", \"phoneDesc\": \"售后\"}]}");
        CustomerServiceChatActivity chat = openShopChat();

        // The phone button only becomes visible after the service info arrives, so the wait keys
        // on its visibility.
        ImTestSetup.idleUntil(() -> chat.findViewById(R.id.tv_phone_number).getVisibility() == View.VISIBLE);
        assertTrue(ImTestSetup.shows(chat, "校园洗衣房"));
        String log = ImTestSetup.read(new File(gateway, "requests.log"));
        assertTrue(log, log.contains("mtop.tmall.campus.content.applet.customer.service.info"));

        // The phone button carries its word; the dialog lists both numbers, and a number dials it.
        View phone = ImTestSetup.laidOut(chat.findViewById(R.id.tv_phone_number));
        assertTrue(ImTestSetup.shows(phone, "电话"));
        phone.performClick();
        ViewGroup numbers = (ViewGroup) ImTestSetup.dialog(chat, ChoosePhoneNumberDialog.class).getView();
        ImTestSetup.laidOutRow(numbers, "洗衣房服务热线:0571-88886666");
        ImTestSetup.settle();
        // The second number is tapped, so the dial intent must carry 0571-88887777 and not the
        // first number.
        ImTestSetup.laidOutRow(numbers, "售后:0571-88887777").performClick();
        // The dial is recorded on the chat activity as an ACTION_DIAL intent with a tel: URI.
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88887777", String.valueOf(dial.getData()));
    }

    @Test
    public void orderPickerSendsTheChosenOrderIntoTheChat() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        // Only the .json peer files are copied into a temporary folder, so one of them can be
        // changed without touching the shared stubs.
        File peers = tmp.newFolder("im");
        for (File f : new File("../stubs/data/im").listFiles()) {
            if (f.getName().endsWith(".json")) Files.copy(f.toPath(), new File(peers, f.getName()).toPath());
        }
        File shop = new File(peers, "kf2001.json");
        // Adds a bizId of 2001 to the shop's record by rewriting its empty avatar field. If the
        // file has no such field, its text is left unchanged.
        Files.write(shop.toPath(), ImTestSetup.read(shop).replace("\"avatar\": \"\"", "\"avatar\": \"\", \"bizId\": \"2001\"").getBytes("UTF-8"));
        // Points the peer data at the modified copy before the chat opens.
        System.setProperty("im.peer.dir", peers.getPath());
        // Two orders, A-101 and A-102, are built by order() below.
        ImTestSetup.answer(gateway, "mtop.tmall.campus.share.applet.general.user.order.list", "{\"code\": \"200\", \"data\": {\"orderListResponses\": ["
                + order("A-101", "1001") + "," + order("A-102", "1002") + "]}}");
        CustomerServiceChatActivity chat = openShopChat();

        View sendOrder = ImTestSetup.laidOut(chat.findViewById(R.id.tv_send_order));
        assertTrue(ImTestSetup.shows(sendOrder, "发送订单"));
        sendOrder.performClick();
        // The picker is started for a result, and Robolectric only records it. The test therefore
        // builds the picker itself from the recorded intent.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, picker.intent).setup().get();
        ImTestSetup.waitShows(orders.findViewById(R.id.rv), "洗衣机 A-102");
        ImTestSetup.laidOutRow(orders.findViewById(R.id.rv), "洗衣机 A-101");
        // Only A-102's send button is tapped. A-101 is laid out first to show that both orders are
        // listed.
        ImTestSetup.laidOut(ImTestSetup.laidOutRow(orders.findViewById(R.id.rv), "洗衣机 A-102").findViewById(R.id.btn_send)).performClick();

        assertTrue(orders.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(orders).getResultCode());
        // Hands the picker's result intent back to the chat as the answer to the same request.
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(orders).getResultIntent());
        ImTestSetup.waitShows(chat.findViewById(R.id.chat_rv), "洗衣机 A-102");
        ImTestSetup.laidOutRow(chat.findViewById(R.id.chat_rv), "洗衣机 A-102");
        // requests() returns the recorded requests, and the same text serves as the failure
        // message.
        assertTrue(ImTestSetup.requests(gateway), ImTestSetup.requests(gateway).contains("mtop.tmall.campus.share.applet.general.user.order.list"));
    }

    /**
     * Builds one order as a JSON string, and the same id fills all three order-id fields. The
     * creation minute is "0" followed by the fourth character of id, so "1001" gives 01 and "1002"
     * gives 02. id must therefore have at least four characters.
     */
    private static String order(String device, String id) {
        return "{\"isvOrderCreateTime\": \"2025-12-19 10:0" + id.charAt(3) + "\", \"orderDetailStatus\": \"FINISHED\","
                + " \"washDeviceType\": \"WASHING_MACHINE\", \"washDeviceTypeDesc\": \"洗衣机\", \"isvResNo\": \"" + device + "\","
                + " \"workModeName\": \"标准洗\", \"totalAmountYuan\": \"4.00\", \"actualPaymentAmountYuan\": \"3.50\","
                + " \"campusAreaInfoName\": \"东区\", \"buildingName\": \"3号楼\", \"floorName\": \"1层\", \"address\": \"洗衣房\","
                + " \"bizOrderIdStr\": \"" + id + "\", \"isvOrderId\": \"" + id + "\", \"isvOrderIdStr\": \"" + id + "\"}";
    }
}
