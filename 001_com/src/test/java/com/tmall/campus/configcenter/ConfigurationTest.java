/*
 * Robolectric tests for the config center. Values are put straight into ConfigKV and read back
 * through Configuration.load and the typed ConfigUtils readers. Change notices go through
 * onConfigChanged to listeners added with observe. setUp runs the same start the app runs before
 * any of this is used.
 */
package com.tmall.campus.configcenter;

import android.app.Application;

import com.tmall.campus.home.HomeTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The config center: values through the source chain, typed reads and change notices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {

    @Before
    public void setUp() {
        // What CampusApp does at its start.
        HomeTestSupport.app();
    }

    @Test
    public void storedValueIsLoadedAndObserversHearTheWinningValue() throws Exception {
        ConfigKV.INSTANCE.put("test_cfg_limit", "12");
        List<String> heard = new ArrayList<>();
        IConfigListener listener = (key, value) -> heard.add(key + "=" + value);
        Configuration.INSTANCE.observe("test_cfg_limit", listener);

        assertEquals("12", Configuration.INSTANCE.load("test_cfg_limit"));
        assertEquals(12, ConfigUtils.readIntConfig("test_cfg_limit", 3));
        ConfigKV.INSTANCE.put("test_cfg_limit", "20");
        // The value passed here is ignored: the listener hears "20", the value the source chain
        // now yields from ConfigKV.
        Configuration.INSTANCE.onConfigChanged("test_cfg_limit", "ignored");
        Configuration.INSTANCE.unObserve(listener);
        // After unObserve, a second notice reaches nobody, so heard holds exactly one entry.
        Configuration.INSTANCE.onConfigChanged("test_cfg_limit", "ignored");

        assertEquals(List.of("test_cfg_limit=20"), heard);
    }

    @Test
    public void missingOrMalformedValuesFallBackToTheDefault() {
        assertEquals("dflt", Configuration.INSTANCE.load("test_cfg_absent", "dflt"));
        ConfigKV.INSTANCE.put("test_cfg_flag", "TRUE");
        ConfigKV.INSTANCE.put("test_cfg_num", "abc");
        // "TRUE" reads as false; only lowercase "true" counts as true, as the last check shows.
        assertEquals(false, ConfigUtils.readBoolConfig("test_cfg_flag", false));
        // "abc" cannot be parsed as a number, so the default 7 comes back.
        assertEquals(7, ConfigUtils.readIntConfig("test_cfg_num", 7));
        ConfigKV.INSTANCE.put("test_cfg_flag", "true");
        assertEquals(true, ConfigUtils.readBoolConfig("test_cfg_flag", false));
    }
}
