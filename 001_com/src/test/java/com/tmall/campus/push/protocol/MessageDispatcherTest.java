/*
 * Calls two push-protocol singletons directly, with no service in between: the dispatcher, which
 * routes a MessageInfo by its type string, and the pay-success deduplicator, whose checkAndAdd
 * returns true only the first time it sees a non-empty order id.
 */
package com.tmall.campus.push.protocol;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Push protocol: a message reaches the subscribers of its type only; pay-success messages are handled once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDispatcherTest {

    @Test
    public void messageReachesSubscribersOfItsTypeUntilUnsubscribed() {
        List<String> got = new ArrayList<>();
        MessageSubscriber subscriber = got::add;
        MessageDispatcher.INSTANCE.subscribe("test.order", subscriber);

        MessageDispatcher.INSTANCE.dispatchMessage(new MessageInfo("test.order", "{\"id\":1}"));
        // A different type, so its payload must not reach the test.order subscriber.
        MessageDispatcher.INSTANCE.dispatchMessage(new MessageInfo("test.other", "{\"id\":2}"));
        MessageDispatcher.INSTANCE.unsubscribe("test.order", subscriber);
        MessageDispatcher.INSTANCE.dispatchMessage(new MessageInfo("test.order", "{\"id\":3}"));

        // Only id 1 arrives: id 2 has the wrong type, and id 3 comes after the unsubscribe.
        assertEquals(Collections.singletonList("{\"id\":1}"), got);
    }

    @Test
    public void paySuccessIsHandledOncePerOrderAndNeverForAnEmptyId() {
        assertTrue(PaySuccessDeduplicator.INSTANCE.checkAndAdd("order-test-1"));
        assertFalse(PaySuccessDeduplicator.INSTANCE.checkAndAdd("order-test-1"));
        // An empty id gives false even though this is its first call, so it is never counted as a
        // new order.
        assertFalse(PaySuccessDeduplicator.INSTANCE.checkAndAdd(""));
    }
}
