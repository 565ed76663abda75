/*
 * Checks that the notification row's label reads as enabled when both profile switches are true.
 * The switches come either from a fresh profile fetch or, when the fetch fails, from the cached
 * copy in KVPreferences.
 */
package com.tmall.campus.profile.ui;

import android.app.Application;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.profile.ProfileTestSupport;
import com.tmall.campus.profile.ProfileUpdater;
import com.tmall.campus.profile.ui.notification.NotificationSettingsActivity;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** Notification settings: the notification row's label follows the two switches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationSettingsTest extends HomeTestSupport {
    @Test
    public void bothSwitchesOnReadOpened() throws Exception {
        ProfileTestSupport.start(gateway.getRoot());
        // Reuses the block-list test's writer, so the profile answer turns both switch keys on.
        BlackUserSettingsTest.answer(gateway.getRoot(), "mtop.tmall.campus.member.user.profile.get",
                "{\"profileItemList\":[{\"profileKey\":\"imMessageNotice\",\"profileValue\":\"true\"},"
                        + "{\"profileKey\":\"imMessageShowDetail\",\"profileValue\":\"true\"}]}");
        NotificationSettingsActivity screen = ProfileTestSupport.open("/notification/settings");
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(screen.getItemSwitch(), "已开启"));
    }

    @Test
    public void aFailedFetchKeepsTheCachedSwitches() throws Exception {
        ProfileTestSupport.start(gateway.getRoot());
        // Seeds the cache, before the screen opens, with the same JSON shape the fetch returns as
        // its data payload.
        KVPreferences.INSTANCE.putString(ProfileUpdater.KEY_PROFILE_CONFIG,
                "{\"profileItemList\":[{\"profileKey\":\"imMessageNotice\",\"profileValue\":\"true\"},"
                        + "{\"profileKey\":\"imMessageShowDetail\",\"profileValue\":\"true\"}]}");
        // no answer for the profile fetch: it fails
        NotificationSettingsActivity screen = ProfileTestSupport.open("/notification/settings");
        // Waiting for the request to appear in the log and then settling lets the failed answer be
        // handled before the label is read.
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.member.user.profile.get"));
        ProfileTestSupport.settle();
        assertTrue(ProfileTestSupport.shows(screen.getItemSwitch(), "已开启"));
    }
}
