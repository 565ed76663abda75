/*
 * Covers the settings page of a bound, connected clip. setUp stores a binding whose address is the
 * one then connected, and waits for the link, so the page opens with live device state. The unbind
 * test taps unbind, waits for the UnbindDeviceDialog's view, taps its confirm, and then checks
 * that the page finishes, that the request names the serial, that the store is empty and that the
 * link is down. The other test only looks for the stored firmware version.
 */
package com.tmall.campus.ainote.device;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tmall.campus.ainote.R;
import com.tmall.campus.ainote.bean.BoundDeviceInfo;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Pair;
import tmall.campus.and.cliprecorder.UteClipManager;

import static com.tmall.campus.ainote.NoteTestSupport.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Device settings: the route opens the bound clip's page; unbind and confirm tells the server, drops the link and the stored binding, and closes the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceUnbindTest extends HomeTestSupport {
    /**
     * Only the unbind answer is stored; no other gateway call is answered here.
     */
    private static final String API = "mtop.tmall.campus.content.note.device.unbind";

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        Application app = start();
        // The address matches the one connected below, and "1.2.0" is the firmware the second test
        // looks for.
        BoundDeviceStore.INSTANCE.save(new BoundDeviceInfo("CLIP20261218001", "AI_CLIP", "AI Clip", "C0:11:22:33:44:55", "1.2.0", "token-1"));
        UteClipManager.INSTANCE.init(app);
        UteClipManager.INSTANCE.connect("C0:11:22:33:44:55");
        // Waits for the link before any page opens, so the unbind test can later see it drop.
        idleUntil(UteClipManager.INSTANCE::isConnectedNow);
    }

    @Test
    public void unbindTellsTheServerAndDropsTheBinding() throws Exception {
        DeviceSettingActivity page = show(open("/ainote/deviceSettings"));
        settle(); // clicks closer than 500 ms after the clock's start are throttled by the page
        // Unbind opens a dialog rather than acting at once; the confirm inside that dialog does
        // the unbinding.
        tap(page.findViewById(R.id.tv_unbind));
        idleUntil(() -> dialog(page) != null);
        // The confirm button is looked up in the dialog's own view, not in the activity's window.
        View confirm = dialog(page).getView().findViewById(R.id.tv_confirm);
        assertNotNull(confirm);
        // Settled again, since the confirm tap is throttled like the first one.
        settle();
        tap(confirm);
        // The page finishing is the signal that the unbind flow completed, so the checks below run
        // after it.
        assertTrue("page not closed", idle(page::isFinishing));
        String log = requests(gateway.getRoot());
        assertTrue(log, log.contains(API) && log.contains("CLIP20261218001"));
        assertNull(BoundDeviceStore.INSTANCE.get());
        assertFalse(UteClipManager.INSTANCE.isConnectedNow());
    }

    @Test
    public void settingsShowTheStoredFirmwareVersion() throws Exception {
        DeviceSettingActivity page = show(open("/ainote/deviceSettings"));
        settle();
        // Checked once after settle, not polled: the stored version must already be on screen.
        assertTrue("firmware row", shows(page.getWindow().getDecorView(), "1.2.0"));
    }

    /**
     * Returns the dialog only after its view exists, so the wait in the test also covers view
     * creation; returns null otherwise.
     */
    private static Fragment dialog(DeviceSettingActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof UnbindDeviceDialog && f.getView() != null) return f;
        }
        return null;
    }
}
