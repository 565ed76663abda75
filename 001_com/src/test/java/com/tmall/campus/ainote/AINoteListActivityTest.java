/*
 * Drives the note list screen under Robolectric. The list operation's answer is registered and the
 * app started before each test; the test then opens the list route, waits until a note row is laid
 * out, and checks the request log, the note titles, the stats card, and that the setting and
 * add-device taps start their activities. The two private helpers walk the activity's fragments in
 * different ways. firstRow looks only at what is on screen, while shownTitles reads the adapter's
 * data, so the titles check does not depend on how many rows fit in the window.
 */
package com.tmall.campus.ainote;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.ainote.bean.AINoteItem;
import com.tmall.campus.ainote.device.BindDeviceActivity;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.tmall.campus.ainote.NoteTestSupport.laidOut;
import static com.tmall.campus.ainote.NoteTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Note home: the route opens the list screen, whose first tab lays out the notes of the list response under the
 * stats card (count, hours); the setting and add-device taps open their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AINoteListActivityTest extends HomeTestSupport {
    /**
     * The gateway operation name serves two purposes: it picks the answer to serve, and it is
     * searched for in the request log.
     */
    private static final String API = "mtop.tmall.campus.content.note.list";

    /**
     * Runs before each test, so every test begins with the list answer registered and the
     * record-entry guide marked as seen.
     */
    @Before
    public void setUp() throws Exception {
        // The shipped answer, served from a private folder so the request log stays out of the repo.
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        start();
        // The user has seen the record-entry guide before.
        KVPreferences.INSTANCE.putBoolean("ai_note_list_guide_shown", true);
    }

    @Test
    public void listRouteLaysOutTheNotesAndItsTapsOpenTheirPages() throws Exception {
        AINoteListActivity page = show(open("/ainote/list"));
        // The request log goes into the failure message, so a row that never appears can be told
        // apart from a call that never went out. Because idle's result is asserted, a condition
        // that never holds fails here.
        assertTrue("no note row laid out; requests: " + requests(gateway.getRoot()), idle(() -> firstRow(page) != null));
        String log = requests(gateway.getRoot());
        assertTrue("requests: " + log, log.contains(API));
        // The titles come from the note adapter's items in adapter order, not from the rows on
        // screen. Both notes therefore count even when only one row fits.
        assertEquals("[高等数学 第三章 导数, 大学英语 Unit 5]", shownTitles(page).toString());
        // The note count on the stats card must match the two titles above.
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_note_count)).getText().toString());
        assertEquals("1.5小时", ((TextView) page.findViewById(R.id.tv_record_duration)).getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        settle(); // clicks closer than 500 ms after the clock's start are throttled by the page
        tap(page.findViewById(R.id.fl_note_setting));
        // getNextStartedActivity takes the next started intent off the app's queue, so each tap is
        // checked against the intent it caused.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull("the setting tap opened nothing", settings);
        assertEquals(AiNoteSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Settled again so that the second tap also starts from an idle page, as the first did.
        settle();
        tap(page.findViewById(R.id.ll_add_device));
        Intent bind = shadowOf(app).getNextStartedActivity();
        assertNotNull("the add-device tap opened nothing", bind);
        assertEquals(BindDeviceActivity.class.getName(), bind.getComponent().getClassName());
    }

    /** The first note row of a tab, once it is laid out with room (null before). */
    private static View firstRow(AINoteListActivity activity) {
        // Only a shown AINoteListFragment with a view is searched, so hidden tabs are skipped. The
        // first qualifying row found wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof AINoteListFragment) || f.getView() == null || !f.getView().isShown()) continue;
            RecyclerView rv = f.getView().findViewById(R.id.rv_note_list);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                // Rows without tv_title are passed over. A title row with zero size still counts
                // as not there yet.
                if (row.findViewById(R.id.tv_title) != null && laidOut(row)) return row;
            }
        }
        // Returning null tells the idle loop to keep waiting.
        return null;
    }

    /**
     * Collects the titles of the first AINoteListFragment whose note adapter has items. Unlike
     * firstRow, it does not require the fragment to be shown.
     */
    private static List<String> shownTitles(AINoteListActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof AINoteListFragment) || f.getView() == null) continue;
            RecyclerView rv = f.getView().findViewById(R.id.rv_note_list);
            RecyclerView.Adapter<?> adapter = rv.getAdapter();
            List<RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> parts = new ArrayList<>();
            // The list may be a ConcatAdapter of several sections. Each part is checked, and only
            // NoteListAdapter parts give titles.
            if (adapter instanceof ConcatAdapter) parts.addAll(((ConcatAdapter) adapter).getAdapters());
            else parts.add(adapter);
            for (RecyclerView.Adapter<?> part : parts) {
                if (part instanceof NoteListAdapter) {
                    for (AINoteItem item : ((NoteListAdapter) part).getItems()) titles.add(item.getTitle());
                }
            }
            // Stops at the first fragment that yields any title. If none does, an empty list is
            // returned and the equality check fails showing [].
            if (!titles.isEmpty()) return titles;
        }
        return titles;
    }
}
