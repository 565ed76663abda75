package com.tmall.campus.nfc;

import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.utils.ActivityStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NFC tag launch: a tag read on a cold start is parsed by the server, its page is kept for after the splash, and the splash opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NfcTagLaunchTest extends HomeTestSupport {
    private static final String API = "mtop.tmall.campus.guide.nfc.card.usr.parse";

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        Application app = start();
        // What CampusApp does: the app counts its screens (a tag screen alone is a cold start).
        ActivityStack.INSTANCE.init(app);
        // A phone with NFC switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    @Test
    public void coldTagLaunchKeepsThePageAndOpensTheSplash() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        NdefMessage tag = new NdefMessage(NdefRecord.createMime("text/plain", "tmallcampus://nfc?id=CARD01".getBytes(StandardCharsets.UTF_8)));
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(app, NfcDispatchActivity.class)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{tag});
        NfcDispatchActivity page = Robolectric.buildActivity(NfcDispatchActivity.class, intent).setup().get();
        assertTrue("tag screen did not finish", idle(page::isFinishing));
        String log = requests(gateway.getRoot());
        assertTrue(log, log.contains(API) && log.contains("CARD01"));
        assertEquals("tmallcampus://ainote/list?nfc=1", NfcDispatcher.INSTANCE.getNfcUri());
        Intent next = shadowOf(page).getNextStartedActivity();
        if (next == null) next = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && next.getComponent().getClassName().contains("Splash"));
    }
}
