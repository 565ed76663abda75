/*
 * Drives MainActivity under Robolectric, with gateway answers held in a temporary folder. The
 * first test opens the screen with a tab extra and a two-entry shortcut config, then checks the
 * selected page, the single dynamic shortcut and the capped unread badge on the tab bar. The
 * second test taps the community tab and then the home tab, checking that the pager follows each
 * tap. Both use waitFor because the screen applies these changes after setup returns.
 */
package com.tmall.campus.and.main;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.tmall.campus.configcenter.ConfigKV;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: a deep link's tab is selected, the app shortcuts of the cloud config are set, unread messages badge the profile tab; the community tab is entered and left by a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        // The system property outlives the test while its temporary folder is deleted, so it is
        // cleared for later tests.
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void deepLinkTabShortcutsAndBadges() throws Exception {
        answers(gateway.getRoot());
        Application app = start();
        signIn(app);
        // Set before the activity is built, together with the config below, so both are in place
        // when the screen reads them.
        shadowOf(app.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(true);
        // The second entry has an empty label; the assertions below expect it to be dropped,
        // leaving one shortcut.
        ConfigKV.INSTANCE.put("shortcut_config", "{\"shortcuts\":[{\"label\":\"扫一扫\",\"path\":\"tmallcampus://tools/scan\"},"
                + "{\"label\":\"\",\"path\":\"tmallcampus://member/pay\"}]}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("tab", "flower")).setup().get();
        // Shortcuts are set after setup returns, so the test waits until the list is non-empty.
        waitFor(() -> !ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty());

        ViewPager2 pager = main.findViewById(com.tmall.campus.R.id.vp_main);
        // The "flower" tab extra selects the page at FLOWER's sorted index.
        assertEquals(MainTab.FLOWER.getSortedIndex(), pager.getCurrentItem());
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app);
        assertEquals(1, shortcuts.size());
        assertEquals("扫一扫", shortcuts.get(0).getShortLabel().toString());
        // The shortcut's intent keeps the configured path, with source_from=KEY_SHORTCUT appended
        // as its query.
        assertEquals("tmallcampus://tools/scan?source_from=KEY_SHORTCUT", shortcuts.get(0).getIntent().getDataString());

        // tab badges: unread messages show on the profile tab, capped at 99+
        com.tmall.campus.messager.Messager.INSTANCE.getUnReadMessageCount().postValue(120);
        android.view.View tabs = main.findViewById(com.tmall.campus.R.id.tl_main);
        // 120 unread messages are shown as 99+.
        waitFor(() -> shows(tabs, "99+"));
        assertEquals(true, shows(tabs, "99+"));
    }

    @Test
    public void communityTabIsEnteredAndLeftByATap() throws Exception {
        answers(gateway.getRoot());
        Application app = start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        MainTabLayout tabs = main.findViewById(com.tmall.campus.R.id.tl_main);
        ViewPager2 pager = main.findViewById(com.tmall.campus.R.id.vp_main);
        TabLayout.Tab community = tabs.getTabAt(MainTab.COMMUNITY.getSortedIndex());
        android.view.View icon = community.getCustomView().findViewById(com.tmall.campus.R.id.iv_tab);
        // A zero height would mean the tab was never laid out, so the taps below would not reach a
        // real view.
        assertTrue("tab icon not laid out", icon.getHeight() > 0);

        community.view.performClick();
        waitFor(() -> pager.getCurrentItem() == MainTab.COMMUNITY.getSortedIndex());
        assertEquals(MainTab.COMMUNITY.getSortedIndex(), pager.getCurrentItem());
        tabs.getTabAt(MainTab.HOME.getSortedIndex()).view.performClick();
        waitFor(() -> pager.getCurrentItem() == MainTab.HOME.getSortedIndex());
        assertEquals(MainTab.HOME.getSortedIndex(), pager.getCurrentItem());
        // After the community tab is left, its mark view is GONE.
        assertEquals(android.view.View.GONE, community.getCustomView().findViewById(com.tmall.campus.R.id.iv_tab_mark).getVisibility());
    }
}
