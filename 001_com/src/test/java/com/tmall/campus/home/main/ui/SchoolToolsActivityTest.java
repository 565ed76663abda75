/*
 * Robolectric tests of the school tools screen. Routing /school/tools with open must resolve to
 * SchoolToolsActivity, which is then built with that intent and checked for the served categories
 * and tools, and for a browse-task countdown popup after a new intent arrives.
 */
package com.tmall.campus.home.main.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.ui.task.PageBrowsePopWindow;
import com.tmall.campus.ui.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** School tools (/school/tools): the tool categories and tools of the page API's tool list are shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchoolToolsActivityTest extends HomeTestSupport {
    @Test
    public void servedToolsAreListedByCategory() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.kangaroo.core.service.route.FixResPageRecommend");
        start();
        Intent intent = open("/school/tools");
        // The routed intent's component is checked first, before the activity is built from the
        // same intent.
        assertEquals(SchoolToolsActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SchoolToolsActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        waitFor(() -> shows(page, "生活") && shows(page, "课程表"));
        assertTrue("categories not shown", shows(page, "学习") && shows(page, "生活"));
        assertTrue("tools not shown", shows(page, "课程表"));
        // Shown text alone is not enough; the tool row must also have height.
        waitFor(() -> find(page, "课程表").getHeight() > 0);
        assertTrue("tool row not laid out", find(page, "课程表").getHeight() > 0 && find(page, "生活").getHeight() > 0);
    }

    @Test
    public void aBrowseTaskInANewIntentShowsItsCountdown() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.kangaroo.core.service.route.FixResPageRecommend");
        Application app = start();
        Intent intent = open("/school/tools");
        ActivityController<SchoolToolsActivity> page = Robolectric.buildActivity(SchoolToolsActivity.class, intent).setup();
        // newIntent delivers a second intent to the running activity: a copy of the first with the
        // task id t1 and the browse time 15, both as strings.
        page.newIntent(new Intent(intent).putExtra(TaskManager.KEY_BROWSE_TASK_ID, "t1").putExtra(TaskManager.KEY_BROWSE_TIME, "15"));
        // The popup is read from the application shadow's latest popup window.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof PageBrowsePopWindow);
        assertTrue("no browse countdown shown", shadowOf(app).getLatestPopupWindow() instanceof PageBrowsePopWindow);
    }
}
