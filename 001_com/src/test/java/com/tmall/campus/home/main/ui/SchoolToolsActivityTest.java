package com.tmall.campus.home.main.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** School tools (/school/tools): the tool categories and tools of the page API's tool list are shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SchoolToolsActivityTest extends HomeTestSupport {
    @Test
    public void servedToolsAreListedByCategory() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.kangaroo.core.service.route.FixResPageRecommend");
        start();
        Intent intent = open("/school/tools");
        assertEquals(SchoolToolsActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SchoolToolsActivity.class, intent).setup().get();
        View page = activity.getWindow().getDecorView();
        waitFor(() -> shows(page, "生活") && shows(page, "课程表"));
        assertTrue("categories not shown", shows(page, "学习") && shows(page, "生活"));
        assertTrue("tools not shown", shows(page, "课程表"));
        waitFor(() -> find(page, "课程表").getHeight() > 0);
        assertTrue("tool row not laid out", find(page, "课程表").getHeight() > 0 && find(page, "生活").getHeight() > 0);
    }
}
