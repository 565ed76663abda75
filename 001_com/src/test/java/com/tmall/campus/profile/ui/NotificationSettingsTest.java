package com.tmall.campus.profile.ui;

import android.app.Application;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.profile.PartJobs;
import com.tmall.campus.profile.ui.notification.NotificationSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Notification settings: the notification row's label follows the two switches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationSettingsTest extends HomeTestSupport {
    @Test
    public void bothSwitchesOnReadOpened() throws Exception {
        PartJobs.start(gateway.getRoot());
        BlackUserSettingsTest.answer(gateway.getRoot(), "mtop.tmall.campus.member.user.profile.get",
                "{\"profileItemList\":[{\"profileKey\":\"imMessageNotice\",\"profileValue\":\"true\"},"
                        + "{\"profileKey\":\"imMessageShowDetail\",\"profileValue\":\"true\"}]}");
        NotificationSettingsActivity screen = PartJobs.open("/notification/settings");
        PartJobs.idleUntil(() -> PartJobs.shows(screen.getItemSwitch(), "已开启"));
    }
}
