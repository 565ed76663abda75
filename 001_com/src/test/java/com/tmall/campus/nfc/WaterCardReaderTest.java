/*
 * Checks the water-card reader. setUp starts the app and switches NFC on. The test opens the
 * reader from its route, delivers a tag through newIntent, and expects the reader to finish with
 * RESULT_OK and the tag id as an upper-case hex string. card builds the tag through reflection.
 */
package com.tmall.campus.nfc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Water-card reader: the route opens the reader, and a card held to the phone returns its id in hex. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaterCardReaderTest extends HomeTestSupport {

    @Before
    public void setUp() {
        Application app = start();
        // A phone with NFC switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        // Both the feature flag and the adapter's enabled state are set, so the reader sees NFC as
        // present and on.
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    @Test
    public void cardIdComesBackInHex() throws Exception {
        // open turns the route into the intent the reader is built with.
        Intent open = open("/nfc/readWaterCardCode");
        ActivityController<NfcReadWaterCardCodeActivity> reader = Robolectric.buildActivity(NfcReadWaterCardCodeActivity.class, open).setup();
        Tag card = card(new byte[]{0x04, (byte) 0xA1, 0x3C});
        // A tag found while the reader is running arrives through onNewIntent, which newIntent
        // drives.
        reader.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card));
        assertTrue(reader.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader.get()).getResultCode());
        // The bytes 0x04, 0xA1 and 0x3C give "04A13C": two upper-case hex digits per byte, keeping
        // the leading zero of 0x04.
        assertEquals("04A13C", shadowOf(reader.get()).getResultIntent().getStringExtra("id"));
    }

    /** A card as the NFC stack hands it over (the platform's own mock-tag factory). */
    private static Tag card(byte[] id) throws Exception {
        // createMockTag is looked up by name among the public methods, and either of its parameter
        // lists is accepted.
        for (java.lang.reflect.Method m : Tag.class.getMethods()) {
            if (!m.getName().equals("createMockTag")) continue;
            // The three-parameter form takes the id, the tech list and the extras. The other form
            // also takes a trailing long, which is passed as 0.
            return (Tag) (m.getParameterCount() == 3 ? m.invoke(null, id, new int[0], new Bundle[0]) : m.invoke(null, id, new int[0], new Bundle[0], 0L));
        }
        // Reached only when no method with that name exists.
        throw new AssertionError("no mock tag factory");
    }
}
