/*
 * Robolectric tests for the semester screen: semesters() writes the backend's canned answer into
 * the gateway directory, then each test opens SemesterManageActivity and polls until the list has
 * filled. The first test checks the rows, the api request, the current-semester label and that a
 * tap changes it. The second test toggles the title bar's right button. semesters() must run
 * before the screen is shown, since the list is asked for as the screen starts.
 */
package com.tmall.campus.course.semester;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tmall.campus.course.R;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.profile.ProfileTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** The semester list (from the timetable's import menu): the semesters are listed by school year, and tapping one switches to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SemesterManageTest extends HomeTestSupport {
    /** The start jobs, and the backend's semesters (three); returns the list's api. */
    static String semesters(File gateway) throws Exception {
        // The start jobs come first, so the screen finds the app set up when it opens.
        ProfileTestSupport.start(gateway);
        String api = "mtop.tmall.campus.content.user.course.semester.query";
        // The answer file is named after the api plus ".json". Its three semesters come newest
        // first, and only 20261 has courses. The test expects 20261's years in the header at
        // first.
        Files.write(new File(gateway, api + ".json").toPath(), ("{\"api\":\"" + api + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::调用成功\"],"
                + "\"data\":{\"userSemesterList\":["
                + "{\"id\":\"20261\",\"startYear\":\"2026\",\"term\":\"1\",\"endYear\":\"2027\",\"startDate\":\"2026-09-07\",\"hasCourse\":true},"
                + "{\"id\":\"20252\",\"startYear\":\"2025\",\"term\":\"2\",\"endYear\":\"2026\",\"startDate\":\"2026-02-23\",\"hasCourse\":false},"
                + "{\"id\":\"20251\",\"startYear\":\"2025\",\"term\":\"1\",\"endYear\":\"2026\",\"startDate\":\"2025-09-08\",\"hasCourse\":false}]}}")
                .getBytes(StandardCharsets.UTF_8));
        return api;
    }

    @Test
    public void semestersAreListedAndATapSwitches() throws Exception {
        String api = semesters(gateway.getRoot());

        // the import menu's "switch semester" entry starts the screen so
        Activity screen = ProfileTestSupport.show(new Intent(ProfileTestSupport.page(), SemesterManageActivity.class));
        View list = screen.findViewById(R.id.recyclerView);
        // Rows fill asynchronously, so the check polls. Each label joins startYear-endYear and
        // term; for example startYear 2025, endYear 2026 and term 2 give "2025-2026 2".
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(list, "2026-2027 1") && ProfileTestSupport.shows(list, "2025-2026 2"));
        // requests() tells whether the screen asked the gateway for the semester api, not just
        // whether a row showed up.
        assertTrue(ProfileTestSupport.requests(gateway.getRoot()).contains(api));
        // find() returns the label view; its parent is the row that takes the click.
        View row = (View) ProfileTestSupport.find(list, "2025-2026 2").getParent();
        // A zero-height row would be in the list without ever being laid out, so the click below
        // would prove little.
        assertTrue("the row has no room", row.getHeight() > 0);
        TextView current = screen.findViewById(R.id.switchYear);
        ProfileTestSupport.idleUntil(() -> current.getText().toString().contains("2026-2027"));

        row.performClick();
        // Fills the title tooltip with the tapped semester's start year, end year and term;
        // "2025", "2026" and "2" match the 20252 entry.
        String switched = screen.getString(R.string.semester_manage_title_tooltip, "2025", "2026", "2");
        // contentEquals compares text only, so a styled CharSequence in the label still matches
        // the plain string.
        ProfileTestSupport.idleUntil(() -> switched.contentEquals(current.getText()));
    }

    @Test
    public void theRightButtonReadsEditOutsideEditMode() throws Exception {
        semesters(gateway.getRoot());
        Activity screen = ProfileTestSupport.show(new Intent(ProfileTestSupport.page(), SemesterManageActivity.class));
        View bar = screen.findViewById(R.id.title_bar);
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(screen.findViewById(R.id.recyclerView), "2026-2027 1"));
        // Outside edit mode the right button reads "编辑" (edit); after a tap it reads "完成" (done).
        assertTrue(ProfileTestSupport.shows(bar, "编辑"));
        ProfileTestSupport.settle(); // the button ignores taps in the screen's first half second
        bar.findViewById(com.tmall.campus.ui.R.id.cl_right).performClick();
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(bar, "完成"));
        // The test waits again before the second tap, just as it did before the first.
        ProfileTestSupport.settle();
        bar.findViewById(com.tmall.campus.ui.R.id.cl_right).performClick();
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.shows(bar, "编辑"));
    }
}
