/*
 * Shows that the note home raises the low-battery dialog once for a bound clip at 8 %. setUp
 * rewrites the stub clip's device file by literal text replacement and writes it to a fresh
 * devices/clip folder, sets device.state.dir to the folder's parent, and only then starts the app,
 * stores the binding and connects. The test opens the note list and counts the fragments whose
 * view shows the dialog title, before and after a settle.
 */
package com.tmall.campus.ainote.device;

import android.app.Application;

import androidx.fragment.app.Fragment;

import com.tmall.campus.ainote.AINoteListActivity;
import com.tmall.campus.ainote.R;
import com.tmall.campus.ainote.bean.BoundDeviceInfo;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tmall.campus.and.cliprecorder.UteClipManager;

import static org.junit.Assert.assertTrue;

/** Low battery: with the bound clip at 8 %, the note home shows the low-battery dialog once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LowBatteryAlertTest extends HomeTestSupport {

    @Before
    public void setUp() throws Exception {
        // No API names are passed, so no gateway answers are stored for this test.
        answers(gateway.getRoot());
        // The simulated clip of the shipped device folder, down to 8 % and with no recorded file.
        String clip = read(new File("../stubs/data/devices/clip/devices.json"))
                .replace("\"percents\": 76", "\"percents\": 8")
                .replace("{\"sessionId\": \"1734500000\", \"fileType\": 1}", "");
        // The replacements above are literal; if the stub's spacing differed, the file would be
        // written unchanged at 76 %.
        File dir = gateway.newFolder("devices", "clip");
        Files.write(new File(dir, "devices.json").toPath(), clip.getBytes(StandardCharsets.UTF_8));
        // Points at the devices folder, the parent of devices/clip, and is set before the clip is
        // initialised and connected.
        System.setProperty("device.state.dir", dir.getParent());
        Application app = start();
        BoundDeviceStore.INSTANCE.save(new BoundDeviceInfo("CLIP20261218001", "AI_CLIP", "AI Clip", null, "1.2.0", "bind-token-0001"));
        UteClipManager.INSTANCE.init(app);
        UteClipManager.INSTANCE.connect("C0:11:22:33:44:55");
        idleUntil(UteClipManager.INSTANCE::isConnectedNow);
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the same process do not read the edited device file.
        System.clearProperty("device.state.dir");
    }

    @Test
    public void noteHomeWarnsOfTheClipsLowBattery() throws Exception {
        AINoteListActivity page = show(open("/ainote/list"));
        String title = "设备电量低";
        // Requires exactly one match, not at least one, so a dialog shown twice at once fails
        // here.
        assertTrue("no low-battery dialog", idle(() -> alerts(page, title) == 1));
        settle();
        // Counted again after settling, to catch a second dialog raised later.
        assertTrue("alerted more than once", alerts(page, title) == 1);
    }

    /**
     * Fragments without a created view are skipped; each one whose view shows the title adds one.
     */
    private static int alerts(AINoteListActivity page, String title) {
        int n = 0;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && shows(f.getView(), title)) n++;
        }
        return n;
    }
}
