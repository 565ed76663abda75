package com.tmall.campus.ainote;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.ainote.bean.AINoteItem;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.route.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Note home: the route opens the list screen, whose first tab shows the notes of the list response. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AINoteListActivityTest extends HomeTestSupport {
    private static final String API = "mtop.tmall.campus.content.note.list";

    @Before
    public void setUp() throws Exception {
        // The shipped answer, served from a private folder so the request log stays out of the repo.
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        start();
    }

    @Test
    public void listRouteShowsTheNotesOfTheListResponse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.INSTANCE.navigation(app, "/ainote/list");
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", started);
        assertEquals(AINoteListActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<AINoteListActivity> controller = Robolectric.buildActivity(AINoteListActivity.class, started).setup();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 100 && titles.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            titles = shownTitles(controller.get());
        }
        String log = requests(gateway.getRoot());
        assertTrue("requests: " + log, log.contains(API));
        assertEquals(String.valueOf(listAnswer(controller.get())), "[高等数学 第三章 导数, 大学英语 Unit 5]", titles.toString());
    }

    private static Object listAnswer(AINoteListActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AINoteListFragment) {
                Object answer = ((AINoteListFragment) f).getViewModel().getNoteListInfo().getValue();
                return answer == null ? "no answer" : ((com.tmall.campus.apicenter.bean.BaseResponse<?>) answer).getCode() + " " + ((com.tmall.campus.apicenter.bean.BaseResponse<?>) answer).getData();
            }
        }
        return "no list fragment";
    }

    private static List<String> shownTitles(AINoteListActivity activity) {
        List<String> titles = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof AINoteListFragment) || f.getView() == null) continue;
            RecyclerView rv = f.getView().findViewById(R.id.rv_note_list);
            RecyclerView.Adapter<?> adapter = rv.getAdapter();
            List<RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> parts = new ArrayList<>();
            if (adapter instanceof ConcatAdapter) parts.addAll(((ConcatAdapter) adapter).getAdapters());
            else parts.add(adapter);
            for (RecyclerView.Adapter<?> part : parts) {
                if (part instanceof NoteListAdapter) {
                    for (AINoteItem item : ((NoteListAdapter) part).getItems()) titles.add(item.getTitle());
                }
            }
            if (!titles.isEmpty()) return titles;
        }
        return titles;
    }
}
