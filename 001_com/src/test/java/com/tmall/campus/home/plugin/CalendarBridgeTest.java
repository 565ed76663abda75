/*
 * Robolectric tests of the CalendarBridge plugin. openBridge registers the bridge plugins, grants
 * calendar permissions and creates the plugin on a new web view; call runs one action and waits
 * for the answer the plugin sends through Answer. The first test adds a reminder, reads the
 * inserted rows from the content resolver shadow, then sets an Events cursor so that
 * getCalendarSwitch finds the event. The second sets a Calendars cursor whose ids are 7 and checks
 * the event's calendar_id.
 */
package com.tmall.campus.home.plugin;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.WVResult;
import android.taobao.windvane.webview.WVWebView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.bizwebview.BizWebViewInitJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CalendarBridge JS bridge (registered with the others): a page adds a daily class reminder to the calendar, then reads its switch on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarBridgeTest {

    /**
     * Records the plugin's answer: success sets ok and the JSON, error sets only the JSON, so a
     * non-null json with ok false means an error answer.
     */
    static class Answer extends WVCallBackContext {
        /**
         * volatile so a write made on another thread is seen by the waiting test thread.
         */
        volatile String json;
        volatile boolean ok;

        Answer(WVWebView web) {
            super(web);
        }

        @Override
        public void success(WVResult result) {
            ok = true;
            json = result.toJsonString();
        }

        @Override
        public void error(WVResult result) {
            json = result.toJsonString();
        }
    }

    private WVWebView web;

    /** Registers the bridges, grants calendar access and opens a page; returns its CalendarBridge. */
    private WVApiPlugin openBridge(Application app) {
        // The plugins must be registered before createPlugin looks CalendarBridge up by name.
        new BizWebViewInitJob().initBizPlugins();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        AppCompatActivity page = page();
        // Kept in the field because call builds each Answer on this web view.
        web = new WVWebView(page);
        WVApiPlugin plugin = WVPluginManager.createPlugin("CalendarBridge", page, web);
        assertNotNull("CalendarBridge is not registered", plugin);
        return plugin;
    }

    /** The page adds a daily class reminder from an hour from now, for a week. */
    private Answer addDailyReminder(WVApiPlugin plugin, String bizId, String title, String place) throws InterruptedException {
        // Times in milliseconds: the start in one hour, each day's end in two hours, and the
        // recurrence end in seven days, 7 × 86,400,000.
        long now = System.currentTimeMillis();
        return call(plugin, "setCalendarSwitch", "{\"bizId\":\"" + bizId + "\",\"startTime\":" + (now + 3_600_000L)
                + ",\"dailyEndTime\":" + (now + 7_200_000L) + ",\"calendarEndTime\":" + (now + 7 * 86_400_000L)
                + ",\"title\":\"" + title + "\",\"description\":\"" + place + "\",\"url\":\"https://m.campus.example.com/c/" + bizId + "\"}");
    }

    private Answer call(WVApiPlugin plugin, String action, String params) throws InterruptedException {
        Answer answer = new Answer(web);
        plugin.execute(action, params, answer);
        // execute may answer later, so the test waits until json is set and then fails with the
        // action's name if it never was.
        waitFor(() -> answer.json != null);
        assertNotNull(action + " never answered", answer.json);
        return answer;
    }

    @Test
    public void pageAddsAReminderAndReadsItsSwitchOn() throws Exception {
        Application app = start();
        WVApiPlugin plugin = openBridge(app);

        Answer set = addDailyReminder(plugin, "class-1", "高等数学", "第三教学楼 201 ");
        assertTrue(set.json, set.ok);
        // The first insert is taken as the event row.
        ContentValues event = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("高等数学", event.getAsString("title"));
        // A daily repeat rule with an end time is expected.
        assertTrue(event.getAsString("rrule"), event.getAsString("rrule").startsWith("FREQ=DAILY;UNTIL="));
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size()); // the event and its reminder

        // the calendar holds the event: the page reads its switch on
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Events.CONTENT_URI, new BaseCursor() {
            @Override
            public int getCount() {
                // Only the count, moveToFirst and close are overridden: one row that moveToFirst
                // reaches.
                return 1;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public void close() {
            }
        });
        Answer get = call(plugin, "getCalendarSwitch", "{\"bizId\":\"class-1\"}");
        // switchValue true in the answer means the bridge found the event.
        assertTrue(get.json, get.ok && get.json.contains("\"switchValue\":true"));
    }

    @Test
    public void reminderGoesToTheDevicesVisibleCalendar() throws Exception {
        Application app = start();
        WVApiPlugin plugin = openBridge(app);
        // the phone's only writable calendar has _id 7 (there is no calendar 1)
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public long getLong(int column) {
                // Every column read as a long gives 7, so any calendar id read from this cursor is
                // 7.
                return 7L;
            }

            @Override
            public void close() {
            }
        });

        Answer set = addDailyReminder(plugin, "class-2", "大学英语", "第三教学楼 305 ");
        assertTrue(set.json, set.ok);
        ContentValues event = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The event must be inserted into calendar 7, the id the cursor gave.
        assertEquals(7L, (long) event.getAsLong("calendar_id"));
    }
}
