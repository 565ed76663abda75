/*
 * Checks the AI-note settings page. With the template-list answer registered, the route opens the
 * page and shows the default template's name. The ask-every-time switch writes the opposite of its
 * state to the user preference key ai_note_skip_template_select. A second test taps the switch
 * twice quickly to confirm that both taps are stored.
 */
package com.tmall.campus.ainote;

import android.app.Application;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.user.UserKVPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.tmall.campus.ainote.NoteTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** AI-note settings: the route opens the page, which shows the default template of the template list and stores the "choose a template every time" switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiNoteSettingActivityTest extends HomeTestSupport {
    /**
     * This operation's answer supplies the template list, including the default template whose
     * name the page must show.
     */
    private static final String API = "mtop.tmall.campus.content.note.template.list";

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        start();
    }

    @Test
    public void settingsShowTheDefaultTemplateAndStoreTheSwitch() throws Exception {
        AiNoteSettingActivity page = show(open("/ainote/settings"));
        View root = page.getWindow().getDecorView();
        // Waits until the window shows the default template's name. If it never does, the request
        // log becomes the failure message.
        assertTrue(requests(gateway.getRoot()), idle(() -> shows(root, "课堂笔记")));

        SwitchCompat askEveryTime = page.findViewById(R.id.switch_ask_every_time);
        assertTrue(askEveryTime.isChecked());
        settle(); // clicks closer than 500 ms after the clock's start are throttled by the page
        tap(askEveryTime);
        assertFalse(askEveryTime.isChecked());
        // The key stores the opposite of the switch: switching off "ask every time" means choosing
        // a template is skipped, so true is stored.
        assertTrue(UserKVPreferences.INSTANCE.getBoolean("ai_note_skip_template_select", false));
    }

    @Test
    public void aSecondQuickTapOnTheSwitchIsStoredToo() throws Exception {
        AiNoteSettingActivity page = show(open("/ainote/settings"));
        SwitchCompat askEveryTime = page.findViewById(R.id.switch_ask_every_time);
        boolean before = askEveryTime.isChecked();
        settle();
        tap(askEveryTime);
        tap(askEveryTime);
        // Two taps bring the switch back to where it began.
        assertEquals(before, askEveryTime.isChecked());
        // The stored value must be the opposite of the final switch state, which shows the second
        // quick tap was not dropped. Passing before as the default means a key that was never
        // written fails this check.
        assertEquals(!before, UserKVPreferences.INSTANCE.getBoolean("ai_note_skip_template_select", before));
    }
}
