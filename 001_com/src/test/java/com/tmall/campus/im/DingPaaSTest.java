/*
 * Drives the IM core through one session: once the gateway and a logged-in state are set up, it
 * creates a single conversation through a callback, sends a text through a suspend call bridged by
 * await, lists the conversation's earlier messages, recalls the sent message and signs out. The
 * conversation reference filled by the create callback is used by every later step, so creation
 * has to finish before the send. The recall uses the mid of the message the send returned.
 */
package com.tmall.campus.im;

import android.app.Application;

import com.alibaba.dingpaas.aim.AIMConvCreateSingleConvListener;
import com.alibaba.dingpaas.aim.AIMConversation;
import com.alibaba.dingpaas.aim.AIMMessage;
import com.alibaba.dingpaas.aim.AIMMsgListPreviousMsgsListener;
import com.alibaba.dingpaas.base.DPSError;
import com.tmall.campus.messager.ImTestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The IM core: a conversation is created, a text is sent and listed, recalled, and logout ends the session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DingPaaSTest extends ImTestSetup {
    /** Runs a suspend call of the core off the main thread while the main looper turns. */
    static <T> T await(Function1<Continuation<? super T>, Object> call) {
        // Holds the coroutine's result across threads. It stays null if the coroutine throws or
        // returns null, and the caller then gets null.
        AtomicReference<Object> out = new AtomicReference<>();
        // The blocking coroutine runs on its own thread so the calling thread stays free to turn
        // the main looper, which any callback posted to the main thread needs.
        Thread t = new Thread(() -> {
            try {
                // runBlocking hands its lambda the coroutine's continuation, which is passed
                // straight to the suspend call. The unchecked cast bridges the Kotlin and Java
                // generic types.
                out.set(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> call.invoke((Continuation<? super T>) cont)));
            } catch (InterruptedException e) {
                // runBlocking declares InterruptedException; rethrowing it ends this worker thread
                // and leaves out empty.
                throw new RuntimeException(e);
            }
        });
        t.start();
        // Turns the main looper until the worker thread has ended, so by the next line the result
        // is set or the thread has died.
        ImTestSetup.idleUntil(() -> !t.isAlive());
        return (T) out.get();
    }

    @Test
    public void sendListRecallAndLogout() throws Exception {
        // Setup order: first the gateway rooted in tmp, then the logged-in IM state, both before
        // any call on DingPaaS.
        ImTestSetup.gateway(tmp);
        ImTestSetup.imLoggedIn();
        AtomicReference<AIMConversation> conv = new AtomicReference<>();
        // Only the success branch fills conv. On failure it stays null and the idle wait below has
        // nothing to end it.
        DingPaaS.INSTANCE.createSingleSession("1004", null, null, new AIMConvCreateSingleConvListener() {
            @Override public void onSuccess(AIMConversation c) { conv.set(c); }
            @Override public void onFailure(DPSError e) { }
        });
        ImTestSetup.idleUntil(() -> conv.get() != null);

        // sendMessage is a suspend function called from Java with its continuation; await returns
        // its MessageSendResult.
        MessageSendResult sent = await(c -> DingPaaS.INSTANCE.sendMessage(conv.get(), "在吗", c));
        assertNotNull(sent.getMessage());
        assertNull(sent.getError());
        List<AIMMessage> listed = new ArrayList<>();
        // Asks for up to 20 messages before Long.MAX_VALUE, which means starting from the newest.
        // The assertions right after read listed without waiting, so they rely on the listener
        // having run by the time this call returns.
        DingPaaS.INSTANCE.getMessageService().listPreviousMsgs(conv.get().cid, Long.MAX_VALUE, 20, new AIMMsgListPreviousMsgsListener() {
            @Override public void onSuccess(ArrayList<AIMMessage> list, boolean hasMore) { listed.addAll(list); }
            @Override public void onFailure(ArrayList<ArrayList<AIMMessage>> partial, DPSError error) { }
        });
        assertEquals(1, listed.size());
        assertEquals("在吗", listed.get(0).content.textContent.text);

        // The recall answers with a DPSError, and the test expects null.
        DPSError recall = await(c -> DingPaaS.INSTANCE.recallMessage(conv.get().cid, sent.getMessage().mid, c));
        assertNull(recall);
        // The check reads the same message object that was listed, so the recall has to mark it in
        // place.
        assertTrue(listed.get(0).isRecall);

        ImTestSetup.signOut();
        // After sign-out the session conversation service is expected to be null.
        assertNull(DingPaaS.INSTANCE.getSessionConvService());
    }
}
