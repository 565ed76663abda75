package com.tmall.campus.messager;

import android.app.Application;

import com.tmall.campus.im.DingPaaS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** MessagerInitJob: the switch on, the IM engine starts, the IM login follows the app's, unread counts are set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagerInitTest extends ImTestSetup {
    @Test
    public void initLogsInToImAndCountsTheUnreadMessages() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        ImTestSetup.imLoggedIn();

        assertTrue(Messager.INSTANCE.isEnable());
        assertTrue(DingPaaS.INSTANCE.isEngineStarted());
        assertTrue(ImTestSetup.read(new File(gateway, "requests.log")).contains("mtop.tmall.campus.content.im.token.get"));
        // The sample peers (stubs/data/im): 1002 and the system notices one unread each, the laundry shop one.
        ImTestSetup.idleUntil(() -> Messager.INSTANCE.getUnReadMessageCount().getValue() != null);
        assertEquals(Integer.valueOf(2), Messager.INSTANCE.getUnReadMessageCount().getValue());
        assertEquals(Integer.valueOf(1), Messager.INSTANCE.getUnReadCustomerServiceMessageCount().getValue());
    }
}
