/*
 * ask() pairs each bridge call with one session that VocLockSim plays, and returns the newest
 * answer. field() pulls single values out of that answer's JSON. Every test shares one bridge and
 * one list of answers, so answer counts are read relative to a saved size.
 */
package com.tmall.campus.doorlock;

import android.app.Application;

import com.tmall.campus.bizwebview.plugin.VocLockBridge;
import com.tmall.campus.doorlock.session.VocLockManager;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A page drives the simulated lock (VocLockSim) through VocLockBridge: reset with its key puts it back to
 * its factory key, activate gives the page the new key the lock now holds, battery with that key reads the lock's level,
 * disconnect ends a session that is still scanning, and answers once however many sessions it ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VocLockActionsTest extends HomeTestSupport {
    /**
     * Every callback context in a test adds to this list, in order, as "success json".
     */
    private final List<String> answers = new ArrayList<>();
    private final VocLockBridge bridge = new VocLockBridge();

    /**
     * execute() starts the app's session and play() answers as the lock until one more answer
     * arrives. Only the last answer is checked, and it must report success.
     */
    private String ask(VocLockSim lock, String action, String params) throws Exception {
        bridge.execute(action, params, VocLockSim.page(answers));
        lock.play(answers);
        String answer = answers.get(answers.size() - 1);
        assertTrue(action + ": " + answer, answer.startsWith("true"));
        return answer;
    }

    /**
     * Takes the value after "name": with or without a quote, and stops at the first
     * non-alphanumeric character. For example "battery": 87 gives "87".
     */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([0-9A-Za-z]+)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }

    @Test
    public void pageResetsActivatesAndReadsTheLock() throws Exception {
        VocLockSim lock = new VocLockSim(start());

        // Reset has to be sealed with the key the lock holds now; the simulated lock then clears
        // it.
        ask(lock, "reset", lock.params(lock.key));
        assertNull("the lock kept its key", lock.key);

        // Activate sends only the mac, since after reset the lock speaks with its factory key. The
        // new key reaches the page in the answer.
        String key = field(ask(lock, "activate", "{\"macAddress\":\"" + lock.mac + "\"}"), "activationKey");
        // The simulated lock keeps the new key in uppercase hex, so the comparison ignores case.
        assertTrue(key + " vs " + lock.key, key.equalsIgnoreCase(lock.key));

        assertEquals(String.valueOf(lock.battery), field(ask(lock, "battery", lock.params(key)), "battery"));

        // This battery call is not played, so its session stays in the scanning stage. The wait
        // makes sure the scan is registered before the disconnect.
        bridge.execute("battery", lock.params(key), VocLockSim.page(answers));
        idleUntil(() -> !lock.scanner().getScanCallbacks().isEmpty());
        // Saving the size first makes the next answer the disconnect's, whatever came before it.
        int before = answers.size();
        bridge.execute("disconnect", null, VocLockSim.page(answers));
        idleUntil(() -> answers.size() > before);
        assertTrue(answers.get(before), answers.get(before).startsWith("true"));
        assertTrue("still scanning", lock.scanner().getScanCallbacks().isEmpty());
        // The disconnect must also remove the session from the manager, not only stop its scan.
        assertEquals(0, VocLockManager.INSTANCE.getSessions().size());
    }

    @Test
    public void disconnectAnswersThePageOnceForAllItsSessions() throws Exception {
        VocLockSim lock = new VocLockSim(start());
        bridge.execute("battery", lock.params(lock.key), VocLockSim.page(answers));
        // The second mac is never advertised, so both sessions stay scanning until the disconnect.
        bridge.execute("battery", "{\"macAddress\":\"C0:AA:BB:CC:DD:02\",\"activationKey\":\"key-2\"}", VocLockSim.page(answers));
        idleUntil(() -> lock.scanner().getScanCallbacks().size() == 2);
        bridge.execute("disconnect", null, VocLockSim.page(answers));
        settle();
        // Exactly one answer in total: the disconnect's. The two battery sessions it ends add
        // none.
        assertEquals(answers.toString(), 1, answers.size());
    }
}
