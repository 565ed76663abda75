/*
 * Drives the push service end to end under Robolectric. Each push helper builds a receive intent
 * carrying an id and a JSON body, starts the service with it and drains the main looper, so
 * assertions can run straight after it returns. A message whose exts carry a type is expected to
 * reach that type's subscriber, here the course processor's observer. A message without one is
 * expected to post a notification whose click intent carries the message URL. The last test calls
 * the dispatcher directly and checks that a subscriber leaving during dispatch does not cost the
 * next subscriber its message.
 */
package com.tmall.campus.push.agoo;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taobao.agoo.TaobaoBaseIntentService;
import com.tmall.campus.course.home.AITaskStatusResult;
import com.tmall.campus.course.home.CoursePushProcessor;
import com.tmall.campus.push.protocol.MessageDispatcher;
import com.tmall.campus.push.protocol.MessageInfo;
import com.tmall.campus.push.protocol.MessageSubscriber;
import com.tmall.campus.utils.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push: an Agoo message with a module's protocol type reaches that module's subscriber; a plain one shows a notification that opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CampusAgooServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set in every setUp because each Robolectric test gets a new Application, while
        // AppInfo.INSTANCE is a singleton that lives on between tests.
        AppInfo.INSTANCE.setAppContext(app);
    }

    private void push(String body) {
        // Callers that don't care about the id all share msg-1.
        push("msg-1", body);
    }

    private void push(String id, String body) {
        Intent message = new Intent(TaobaoBaseIntentService.ACTION_RECEIVE).putExtra("id", id).putExtra("body", body);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1. Idling the main
        // looper afterwards runs whatever the service posted, so the results are in place when
        // push returns.
        Robolectric.buildService(CampusAgooService.class, message).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void protocolMessageReachesThePartsSubscriber() {
        List<AITaskStatusResult> got = new ArrayList<>();
        CoursePushProcessor.AITaskStatusObserver observer = got::add;
        CoursePushProcessor.INSTANCE.init();
        CoursePushProcessor.INSTANCE.registerObserver(observer);

        // The data field is a JSON string nested inside the JSON, hence the double escaping.
        // Unescaped, it reads {"taskId":"task-9","taskStatus":"SUCCESS"}.
        push("{\"exts\":{\"type\":\"AI_COURSE\",\"data\":\"{\\\"taskId\\\":\\\"task-9\\\",\\\"taskStatus\\\":\\\"SUCCESS\\\"}\"}}");

        assertEquals(1, got.size());
        assertEquals("task-9", got.get(0).getTaskId());
        // Removed at the end because CoursePushProcessor.INSTANCE outlives the test; a leftover
        // observer would keep adding to a list that no one reads.
        CoursePushProcessor.INSTANCE.unregisterObserver(observer);
    }

    @Test
    public void plainMessageShowsANotification() {
        push("{\"title\":\"课程提醒\",\"text\":\"明天8点有高等数学\",\"url\":\"campus://course\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("课程提醒", shadowOf(shown.get(0)).getContentTitle().toString());
    }

    @Test
    public void anOlderNotificationStillOpensItsOwnMessage() {
        push("msg-1", "{\"title\":\"one\",\"url\":\"campus://one\"}");
        push("msg-2", "{\"title\":\"two\",\"url\":\"campus://two\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            // getSavedIntent gives back the intent the pending intent wraps, which is the one a
            // click would send.
            Intent click = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals("campus://" + shadowOf(shown).getContentTitle(), click.getStringExtra("message_url"));
        }
        // A count of two also shows that the second message did not replace the first
        // notification.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void subscriberLeavingDuringDispatchDoesNotCostTheNextOneItsMessage() {
        List<String> got = new ArrayList<>();
        MessageSubscriber once = new MessageSubscriber() {
            @Override
            public void onMessageReceived(String data) {
                got.add("once:" + data);
                // The subscriber removes itself inside its own callback, while the dispatcher is
                // still going through the list for message 1.
                MessageDispatcher.INSTANCE.unsubscribe("test.leave", this);
            }
        };
        MessageDispatcher.INSTANCE.subscribe("test.leave", once);
        MessageDispatcher.INSTANCE.subscribe("test.leave", data -> got.add("stays:" + data));

        MessageDispatcher.INSTANCE.dispatchMessage(new MessageInfo("test.leave", "1"));
        MessageDispatcher.INSTANCE.dispatchMessage(new MessageInfo("test.leave", "2"));

        // The order shows that once runs first and stays still gets message 1 in the same pass,
        // then only stays gets message 2.
        assertEquals(Arrays.asList("once:1", "stays:1", "stays:2"), got);
    }
}
