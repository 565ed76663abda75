/*
 * Covers starting a phone recording. The first test calls the entry helper with a template name,
 * then polls both the application and the host activity for the started recording page. It checks
 * the note id and meeting URL, builds that page from its intent, and checks that the page starts
 * the recording service with the same two extras. The second test opens the note list with
 * template choice turned on, taps the record entry, waits for the template dialog's cards and taps
 * the second card. setUp grants the microphone permission and turns template choice off, which the
 * second test turns back on.
 */
package com.tmall.campus.ainote.audio;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.ainote.AINoteListActivity;
import com.tmall.campus.ainote.R;
import com.tmall.campus.ainote.TemplateAdapter;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.user.UserKVPreferences;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.tmall.campus.ainote.NoteTestSupport.laidOut;
import static com.tmall.campus.ainote.NoteTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone recording: the entry creates the transcription task, opens the recording page, and the page starts the recording
 * service on the task's meeting; the note home's record tap lays out the template cards, and a card tap picks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioTransEntryTest extends HomeTestSupport {
    /**
     * The create operation's answer is expected to carry note 3001 and its meeting URL, which the
     * assertions check.
     */
    private static final String API = "mtop.tmall.campus.content.note.create";

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        Application app = start();
        // Granted up front because the recording route is gated by this permission.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The user chose "don't ask for a template every time".
        UserKVPreferences.INSTANCE.putBoolean("ai_note_skip_template_select", true);
    }

    @Test
    public void entryCreatesTheTaskAndTheRecordingPageStartsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AudioTransEntryHelper.INSTANCE.launchWithTemplate(host, "高等数学");
        Intent page = null;
        // Polls up to 100 times: each round sleeps 50 ms of real time so work on other threads can
        // progress, then runs 50 ms of main-looper tasks. That allows about 5 s in all.
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            // The page may be started from the application or from the host activity, so both
            // queues are read. Intents for other activities are consumed and dropped.
            if (next == null) next = shadowOf(host).getNextStartedActivity();
            if (next != null && AudioTransActivity.class.getName().equals(next.getComponent().getClassName())) page = next;
        }
        assertNotNull("the recording page was not opened", page);
        // -1 is a default no valid note id matches, so a missing extra fails.
        assertEquals(3001L, page.getLongExtra("note_id", -1L));
        assertEquals("nls://realtime/meeting/3001", page.getStringExtra("meeting_url"));
        String log = requests(gateway.getRoot());
        // The template name passed to the helper must appear in the logged create request.
        assertTrue(log, log.contains(API) && log.contains("高等数学"));

        // Builds the recording page from the exact intent that was started, so the service
        // receives that intent's extras.
        Robolectric.buildActivity(AudioTransActivity.class, page).setup();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Robolectric does not run started services; it only queues their intents, so the service
        // start is read from the app's queue.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("the recording service was not started", service);
        assertEquals(AudioTransService.class.getName(), service.getComponent().getClassName());
        assertEquals("nls://realtime/meeting/3001", service.getStringExtra("meeting_url"));
        assertEquals(3001L, service.getLongExtra("note_id", -1L));
    }

    @Test
    public void homeRecordTapLaysOutTheTemplatesAndACardTapPicksIt() throws Exception {
        // Adds the list and template answers on top of the create answer that setUp registered.
        answers(gateway.getRoot(), "../stubs/data/mtop", "mtop.tmall.campus.content.note.list", "mtop.tmall.campus.content.note.template.list");
        // The user asks for a template every time and has seen both first-use guides.
        UserKVPreferences.INSTANCE.putBoolean("ai_note_skip_template_select", false);
        KVPreferences.INSTANCE.putBoolean("ai_note_list_guide_shown", true);
        KVPreferences.INSTANCE.putBoolean("note_template_guide_shown", true);
        AINoteListActivity home = show(open("/ainote/list"));
        settle(); // clicks closer than 500 ms after the clock's start are throttled by the page
        tap(home.findViewById(R.id.fl_audio_entry));
        // Waits for the second card (child 1) to be laid out with room, because that is the card
        // tapped; child 0 alone is not enough.
        assertTrue("no template cards laid out", idle(() -> cards(home) != null && cards(home).getChildCount() > 1
                && laidOut(cards(home).getChildAt(1))));
        RecyclerView cards = cards(home);
        settle();
        tap(cards.getChildAt(1).findViewById(R.id.fl_card));
        // The tapped card is child 1, so the adapter must now report index 1 as selected.
        assertEquals(1, ((TemplateAdapter) cards.getAdapter()).getSelectedIndex());
        // The check mark is looked up by adapter position after any rebind, and it must be shown
        // with size.
        assertTrue("the picked card shows no check", idle(() -> laidOut(cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fl_check))));
    }

    /** The template cards of the shown template dialog (null before it shows). */
    private static RecyclerView cards(AINoteListActivity home) {
        // The dialog is found by its fragment tag. Before it is added or has a view, null is
        // returned so the idle loop keeps waiting.
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("template_select");
        View view = dialog == null ? null : dialog.getView();
        return view == null ? null : view.findViewById(R.id.rv_templates);
    }
}
