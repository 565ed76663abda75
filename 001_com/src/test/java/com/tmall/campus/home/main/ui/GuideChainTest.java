/*
 * Walks the home tab's first-run guides in order: the campus guide, then the member guide, then
 * the flower guide, each found as a child fragment of the home tab. startHome serves every shipped
 * mtop answer and signs in. It then clears the stored guided flag so the chain runs again, adds
 * the home tab to a themed activity and launches InitFlow on the main dispatcher. The first test
 * taps each guide's forward control after checking that its key views are measured and its text
 * views hold text. It then expects the flow's job to finish with the guided flag stored. The
 * second test taps the campus guide's choose button and expects ChooseCampusActivity to start.
 */
package com.tmall.campus.home.main.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tmall.campus.and.main.MainTab;
import com.tmall.campus.baseapi.chain.InitFlow;
import com.tmall.campus.school.ui.ChooseCampusActivity;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's first-run guide chain, run by the page's init flow: campus, member-code and flower guides in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideChainTest {
    /**
     * The class has its own backend folder because it does not extend HomeTestSupport; only the
     * mtop setting is cleared after each test.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();
    /**
     * Set by startHome and read by the helpers below, so startHome must run first in every test.
     */
    private FragmentActivity activity;
    private Fragment tab;

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    /** The home tab as the main screen hosts it, and the init flow that the main screen starts on its first focus. */
    private Job startHome() throws Exception {
        // The stubs folder must exist relative to the working directory, or list gives null and
        // the loop below fails.
        String[] all = new File("../stubs/data/mtop").list((dir, name) -> name.endsWith(".json"));
        // Strips the five-character .json suffix because answers() appends it again; for example,
        // a.b.get.json becomes a.b.get.
        for (int i = 0; i < all.length; i++) all[i] = all[i].substring(0, all[i].length() - 5);
        answers(gateway.getRoot(), "../stubs/data/mtop", all);
        // start() runs the app, router and network launch jobs, and its Application is then used
        // to sign in.
        signIn(start());
        // Removing the flag makes the user count as not yet guided, so the chain shows its guides;
        // the first test checks the flag is written back.
        KVPreferences.INSTANCE.remove(MainFragment.KEY_GUIDED);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        host.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        activity = host.setup().get();
        tab = MainTab.HOME.getFragmentClass().newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The job is returned so a test can wait on it; it runs on the main dispatcher, and
        // waitFor pumps the main looper.
        return BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT,
                (scope, cont) -> InitFlow.INSTANCE.start(activity, cont));
    }

    /**
     * Waits until a fragment of the given guide class is a child of the home tab, is added and has
     * a view, then returns that view; if several match, the last one wins.
     */
    private <T extends Fragment> View shown(Class<T> guide) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (guide.isInstance(f) && f.isAdded() && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        assertNotNull(guide.getSimpleName() + " not shown", found[0]);
        return found[0].getView();
    }

    /** The guide's view with this id, once laid out with a size (and, for a text, a word). */
    private static View laidOut(View guide, int id) throws InterruptedException {
        View v = guide.findViewById(id);
        // The wait covers the layout pass that follows the dialog's appearance.
        waitFor(() -> v.getWidth() > 0 && v.getHeight() > 0);
        // getResourceEntryName turns the id into its resource name, such as tv_next, for the
        // failure message.
        assertTrue(guide.getResources().getResourceEntryName(id) + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        if (v instanceof TextView) {
            assertTrue(guide.getResources().getResourceEntryName(id) + " has no word", ((TextView) v).getText().length() > 0);
        }
        return v;
    }

    @Test
    public void guidesFollowOneAnotherAndTheLastMarksTheUserGuided() throws Exception {
        Job flow = startHome();
        View campus = shown(CampusGuideDialogFragment.class);
        laidOut(campus, com.tmall.campus.home.R.id.iv_to_choose);
        laidOut(campus, com.tmall.campus.home.R.id.fl_cancel);
        // laidOut returns the view only after its size check, so the click lands on a measured
        // tv_next, which moves on from the campus guide.
        laidOut(campus, com.tmall.campus.home.R.id.tv_next).performClick();
        View member = shown(MemberGuideDialogFragment.class);
        laidOut(member, com.tmall.campus.home.R.id.fl_cancel);
        // On the member guide the guide image itself is the control that moves on.
        laidOut(member, com.tmall.campus.home.R.id.iv_guide).performClick();
        View flower = shown(FlowerGuideDialogFragment.class);
        laidOut(flower, com.tmall.campus.home.R.id.fl_cancel);
        // Closing the flower guide is the last step of the chain.
        laidOut(flower, com.tmall.campus.home.R.id.tv_close_guide).performClick();
        // The flow may finish only after the last guide, so its completion here shows it waited on
        // the guides.
        waitFor(flow::isCompleted);
        assertTrue("guided flag not stored", KVPreferences.INSTANCE.getBooleanValue(MainFragment.KEY_GUIDED, false));
        // Asserted separately because waitFor does not fail on a timeout.
        assertTrue("the init flow still waits on the guides", flow.isCompleted());
    }

    @Test
    public void choosingACampusInTheGuideOpensCampusChoice() throws Exception {
        startHome();
        // The chain is started but not walked; tapping choose on the first guide opens another
        // screen.
        shown(CampusGuideDialogFragment.class).findViewById(com.tmall.campus.home.R.id.iv_to_choose).performClick();
        // Started activities are recorded on the host activity's shadow, so that shadow is the one
        // polled.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        assertEquals(ChooseCampusActivity.class.getName(), next.getComponent().getClassName());
    }
}
