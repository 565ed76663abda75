package com.tmall.campus.ainote.guide;

import android.view.View;

import com.tmall.campus.ainote.AINoteListActivity;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.user.UserKVPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** First-use guide: the note home's first opening shows the record-entry bubble; once taken, it does not come again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AiRecordEntryGuideTest extends HomeTestSupport {

    @Before
    public void setUp() throws Exception {
        answers(gateway.getRoot());
        start();
        UserKVPreferences.INSTANCE.putBoolean("ai_note_skip_template_select", true);
    }

    @Test
    public void bubbleShowsOnceOnTheNoteHome() throws Exception {
        AINoteListActivity first = show(open("/ainote/list"));
        String message = "点这里开始录音，AI帮你生成笔记";
        View root = first.getWindow().getDecorView();
        assertTrue("no guide bubble", idle(() -> shows(root, message)));
        settle(); // clicks closer than 500 ms after the clock's start are throttled by the page
        root.findViewById(com.tmall.campus.ui.R.id.tv_guide_primary).performClick();
        assertTrue("bubble stays", idle(() -> !shows(root, message)));
        first.finish();

        AINoteListActivity again = show(open("/ainote/list"));
        settle();
        assertFalse("guide shown twice", shows(again.getWindow().getDecorView(), message));
    }
}
