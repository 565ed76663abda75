/*
 * Robolectric tests for adding courses on the timetable. Each test starts the stubbed backend in a
 * fresh folder through ProfileTestSupport, opens the "/course/home" route and waits for the
 * course.tab.get request before touching the screen. addFromGrid taps the week grid's top-left
 * cell, opens the editor from the add tile and types a course name. The tests then fill or skip
 * the week and section pickers and save, checking for the add request in the log, the course in
 * the grid or the error toast. plusMenuRow reopens the (+) popup for each option, and the started
 * intent or a toast shows where the tap led.
 */
package com.tmall.campus.course;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.course.base.wheelpicker.WheelPicker;
import com.tmall.campus.course.edit.CourseEditActivity;
import com.tmall.campus.course.home.OtherImportGuideActivity;
import com.tmall.campus.course.semester.SemesterManageActivity;
import com.tmall.campus.profile.ProfileTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a course from the week grid's add tile on Monday, sections 1-2: sent in the add API's request and shown in the grid; the (+) menu's options each reach their screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CourseAddTest {
    /**
     * A new folder per test, so the request log checked below holds only this test's requests.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stubbed backend and the app are set up before each test.
        app = ProfileTestSupport.start(gateway.getRoot());
    }

    @After
    public void tearDown() {
        // Clears the responses directory property, so the next test sets its own.
        System.clearProperty("mtop.responses.dir");
    }

    /**
     * Depth-first search for a shown TextView whose text starts with text. Matching a prefix lets
     * a grid cell whose text continues after the course name still count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The week grid on screen (the timetable's pages each hold one). */
    static ViewGroup grid(View view) {
        // Only a shown grid with children counts, so of the timetable's pages the one on screen is
        // returned; null when none is found.
        if (view instanceof com.tmall.campus.course.base.widget.ClickableConstraintLayout && view.isShown()
                && ((ViewGroup) view).getChildCount() > 0) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = grid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps Monday, section 1 of the grid, then its add tile: the editor it starts. */
    private Activity addFromGrid(Activity home) throws Exception {
        ProfileTestSupport.idleUntil(() -> grid(home.getWindow().getDecorView()) != null);
        ViewGroup grid = grid(home.getWindow().getDecorView());
        // A down and an up 80 ms apart at (5, 5) px fall in Monday's section-1 cell at the grid's
        // top-left and act as a tap on that cell.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5f, 5f, 0));
        // The tap makes the grid's first child, the add tile, visible.
        View tile = grid.getChildAt(0);
        assertEquals(View.VISIBLE, tile.getVisibility());
        assertTrue("the grid has no room", grid.getHeight() > 0);
        tile.performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(CourseEditActivity.class.getName(), add.getComponent().getClassName());
        Activity editor = ProfileTestSupport.show(add);
        RecyclerView slots = editor.findViewById(R.id.rv_course_time);
        // Waits until the first time slot row is laid out, so its name field can take focus.
        ProfileTestSupport.idleUntil(() -> slots.getChildCount() > 0 && slots.getChildAt(0).getHeight() > 0);
        EditText name = slots.getChildAt(0).findViewById(R.id.et_course_name);
        assertTrue("no focus", name.requestFocus()); // the editor takes the name while the field has focus
        name.setText("高等数学");
        return editor;
    }

    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Reads the message from the toast's custom view; null when no toast has been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_message)).getText().toString();
    }

    @Test
    public void courseAddedOnMondayIsSentAndShownInTheGrid() throws Exception {
        Activity home = ProfileTestSupport.open("/course/home");
        // The timetable tab request marks the screen's data as loaded; the grid is looked for only
        // after it.
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.requests(gateway.getRoot()).contains("course.tab.get"));
        Activity editor = addFromGrid(home);
        View slot = ((RecyclerView) editor.findViewById(R.id.rv_course_time)).getChildAt(0);
        slot.findViewById(R.id.cl_course_period).performClick();
        Dialog weeks = ShadowDialog.getLatestDialog();
        // Selecting all weeks fills the period, which saving requires, as
        // courseWithoutWeeksIsNotSent shows.
        weeks.findViewById(R.id.ll_select_all).performClick();
        weeks.findViewById(R.id.tv_confirm).performClick();
        slot.findViewById(R.id.cl_course_schedule).performClick(); // sections 1 to 2
        Dialog sections = ShadowDialog.getLatestDialog();
        ((WheelPicker) sections.findViewById(R.id.wp_end_section)).setSelectedItemPosition(1);
        sections.findViewById(R.id.tv_confirm).performClick();
        TextView period = slot.findViewById(R.id.tv_lesson_count);
        // The summary must read Monday, sections 1 to 2, before the save.
        ProfileTestSupport.idleUntil(() -> "星期一 第1节-第2节".contentEquals(period.getText()));
        editor.findViewById(R.id.tv_right_text).performClick();
        try {
            ProfileTestSupport.idleUntil(editor::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError("not saved: " + toast() + "\n" + ProfileTestSupport.requests(gateway.getRoot()), e);
        }

        // The course sits as escaped JSON inside the request, so backslashes are removed to match
        // plain quotes.
        String log = ProfileTestSupport.requests(gateway.getRoot()).replace("\\", "");
        assertTrue(log, log.contains("mtop.tmall.campus.content.user.course.add"));
        String sent = log.substring(log.indexOf("course.add"));
        // Monday is sent as dayOfWeek 1, and the sections as start 1 and end 2, under semesterId
        // "20261".
        assertTrue(sent, sent.contains("\"name\":\"高等数学\"") && sent.contains("\"dayOfWeek\":1")
                && sent.contains("\"sectionStart\":1") && sent.contains("\"sectionEnd\":2") && sent.contains("\"semesterId\":\"20261\""));
        // The new course must then appear in the grid of the still-open home screen.
        ProfileTestSupport.idleUntil(() -> shows(home.getWindow().getDecorView(), "高等数学"));
    }

    /** Opens the timetable's (+) menu and returns the row (the tap target) that shows label. */
    private View plusMenuRow(Activity home, String label) {
        // Each call opens the popup again and waits until it shows and holds the label.
        home.findViewById(R.id.iv_add_semester).performClick();
        ProfileTestSupport.idleUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing()
                && ProfileTestSupport.find(shadowOf(app).getLatestPopupWindow().getContentView(), label) != null);
        View row = ProfileTestSupport.find(shadowOf(app).getLatestPopupWindow().getContentView(), label);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        View shown = row; // a row that has just turned visible is laid out on a later frame
        ProfileTestSupport.idle(() -> shown.getHeight() > 0);
        // The row must have height after the wait, or the tap would hit a view with no room.
        assertTrue("the row has no room: " + label, row.getHeight() > 0);
        return row;
    }

    @Test
    public void plusMenuOptionsReachTheirScreens() throws Exception {
        String otherTips = app.getString(R.string.super_course_import_guide_title);
        // Enables the other-import option with the guide title as its label, so its row can be
        // found by that text.
        ConfigKV.INSTANCE.putString("course_other_import_show", "true");
        ConfigKV.INSTANCE.putString("course_other_import_tips", otherTips);
        // The storage and camera permissions the import options may use are granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity home = ProfileTestSupport.open("/course/home");
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.requests(gateway.getRoot()).contains("course.tab.get"));

        // the switch row shows the current semester
        String semester = app.getString(R.string.semester_full_format, "2026", "2027", app.getString(R.string.first_semester));
        String[][] options = {{semester, SemesterManageActivity.class.getName()},
                {app.getString(R.string.course_import_self_add), CourseEditActivity.class.getName()},
                {app.getString(R.string.course_import_scan), "com.tmall.campus.scancode.activity.ToolsCaptureActivity"},
                {otherTips, OtherImportGuideActivity.class.getName()},
                {app.getString(R.string.course_import_photo), null}}; // the picture selector
        for (String[] option : options) {
            plusMenuRow(home, option[0]).performClick();
            ProfileTestSupport.settle();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull("nothing opened for " + option[0], next);
            if (option[1] != null) assertEquals(option[1], next.getComponent().getClassName());
        }
        // System import starts no screen; it only shows a toast.
        plusMenuRow(home, app.getString(R.string.course_import_system)).performClick();
        ProfileTestSupport.idleUntil(() -> toast() != null);
        assertEquals(app.getString(R.string.course_system_import_tooltips), toast());
    }

    @Test
    public void courseWithoutWeeksIsNotSent() throws Exception {
        Activity home = ProfileTestSupport.open("/course/home");
        ProfileTestSupport.idleUntil(() -> ProfileTestSupport.requests(gateway.getRoot()).contains("course.tab.get"));
        Activity editor = addFromGrid(home);
        // Saving straight after addFromGrid leaves no weeks chosen.
        editor.findViewById(R.id.tv_right_text).performClick();
        ProfileTestSupport.idleUntil(() -> toast() != null);
        assertEquals(app.getString(R.string.course_weeks_empty_error), toast());
        // The editor stays open, and no add request is sent.
        assertFalse(editor.isFinishing());
        assertFalse(ProfileTestSupport.requests(gateway.getRoot()).contains("course.add"));
    }
}
