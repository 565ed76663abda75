/*
 * Robolectric tests for the AI home-screen widgets. Widget state is first set up the way the app's
 * refresh code leaves it, through AIWidgetManager's save methods and KVPreferences.
 * ShadowAppWidgetManager then places a widget, which runs the provider's update. The provider's
 * remote views are reapplied onto the placed view, and the view is laid out at a launcher cell
 * size with laidOut. The tests then check texts, sizes, visibility and the intents that taps
 * start. The assistant tests run todaysQuestionsFetched before the provider updates, so the widget
 * reads stored questions instead of pulling.
 */
package com.tmall.campus.community.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tmall.campus.community.R;
import com.tmall.campus.community.widget.bean.AIFortuneInfo;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The AI home-screen widgets (declared in the manifest): the assistant lays out two of today's questions and a tap asks one; the fortune lays out today's stored fortune. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIWidgetsTest extends HomeTestSupport {
    /** Lays the widget out at a launcher cell size (4x2 cells, about 320x160 dp). */
    private static void laidOut(View view) {
        // At density 2 this gives 640 by 320 px. EXACTLY specs force that size, so a child with
        // zero height means the layout gives it no room.
        int w = (int) (320 * view.getResources().getDisplayMetrics().density);
        int h = (int) (160 * view.getResources().getDisplayMetrics().density);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    /** Marks today's questions as pulled (China time), so the widget pulls nothing more today. */
    private static void todaysQuestionsFetched() {
        // The date uses GMT+08 in yyyy-MM-dd form, and both the check date and the fetched flag
        // are stored, since the widget looks at the pair.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        KVPreferences.INSTANCE.putString(AIWidgetManager.KEY_AI_QUESTION_CHECK_DATE, day.format(new Date()));
        KVPreferences.INSTANCE.putBoolean(AIWidgetManager.KEY_AI_QUESTION_TODAY_FETCHED, true);
    }

    @Test
    public void placedAssistantWidgetShowsTwoQuestionsAndATapAsksOne() throws Exception {
        Application app = start();
        // There are three candidates, so the widget has to pick two, and the checks accept any
        // distinct pair from the list.
        List<String> questions = Arrays.asList("What is on today?", "Where can I print?", "When does the library close?");
        // today's questions as the refresh worker stores them after a pull (so it pulls nothing more today)
        AIWidgetManager.INSTANCE.saveQuestionDataToStorage(questions);
        todaysQuestionsFetched();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placing the widget creates the provider and runs its update, which builds remoteViews.
        int id = widgets.createWidget(AIAssistantWidgetProvider4x2.class, R.layout.widget_ai_assistant_4x2);
        View view = widgets.getViewFor(id);
        // the launcher merges the provider's partial update (questions and taps) into the widget's views
        ((AIAssistantWidgetProvider4x2) widgets.getAppWidgetProviderFor(id)).remoteViews.reapply(app, view);

        String left = ((TextView) view.findViewById(R.id.tv_left_question)).getText().toString();
        String right = ((TextView) view.findViewById(R.id.tv_right_question)).getText().toString();
        assertTrue(left, questions.contains(left));
        assertTrue(right, questions.contains(right));
        // The two slots must not show the same question.
        assertNotEquals(left, right);
        laidOut(view);
        // Both a question and the search box must get height at the 4x2 size.
        assertTrue(view.findViewById(R.id.tv_left_question).getHeight() > 0 && view.findViewById(R.id.rl_search_box).getHeight() > 0);

        view.findViewById(R.id.tv_left_question).performClick();
        // The question's tap starts WidgetDispatchActivity, carrying the assistant route and the
        // tapped text as extras.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetDispatchActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("/web/ai/assistant", tap.getStringExtra("route_path"));
        assertEquals(left, tap.getStringExtra("question"));
    }

    @Test
    public void aThemeChangeKeepsTheAssistantWidgetsQuestionsAndTaps() {
        Application app = start();
        // Marks today as fetched, so the broadcast below reads the stored questions rather than
        // pulling new ones.
        todaysQuestionsFetched();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AIAssistantWidgetProvider4x2.class, R.layout.widget_ai_assistant_4x2);
        // the two questions the widget shows, as its last update stored them
        List<String> questions = Arrays.asList("What is on today?", "Where can I print?");
        KVPreferences.INSTANCE.putString(AIAssistantWidgetProvider4x2.KEY_FIRST_AI_QUESTION, questions.get(0));
        KVPreferences.INSTANCE.putString(AIAssistantWidgetProvider4x2.KEY_SECOND_AI_QUESTION, questions.get(1));
        // as on a device: a full update replaces the widget's views, and each broadcast meets a new provider
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        AIAssistantWidgetProvider4x2 provider = new AIAssistantWidgetProvider4x2();
        // A provider that has never updated receives the ui-mode broadcast, so the questions it
        // shows can come only from the stored keys set above.
        provider.onReceive(app, new Intent("com.tmall.campus.community.widget.ACTION_UI_MODE_CHANGE"));
        View view = widgets.getViewFor(id);
        // The recreated view is fetched after the broadcast, and the new provider's views are
        // applied to it.
        provider.remoteViews.reapply(app, view);

        assertEquals(questions.get(0), ((TextView) view.findViewById(R.id.tv_left_question)).getText().toString());
        view.findViewById(R.id.tv_left_question).performClick();
        // After the theme change, the tap still carries the first stored question.
        assertEquals(questions.get(0), shadowOf(app).getNextStartedActivity().getStringExtra("question"));
    }

    @Test
    public void aTappedQuestionReachesTheAssistantPageAsAsked() {
        start();
        // Spaces, a question mark and CJK characters must survive URL encoding. getQueryParameter
        // decodes, so equality means the round trip loses nothing.
        String question = "Where can I print? 打印";
        Intent tap = new Intent().putExtra(WidgetDispatcher.KEY_QUESTION, question);
        String url = new WidgetDispatchActivity().handleWidgetRoutePath(tap, WidgetDispatcher.AI_ASSISTANT_ROUTE_PATH);
        assertEquals(question, Uri.parse(url).getQueryParameter("question"));
    }

    @Test
    public void placedFortuneWidgetShowsTheStoredFortune() {
        Application app = start();
        // today's fortune as the refresh helper stores it after a pull
        AIWidgetManager.INSTANCE.saveAIFortuneDataToStorage(new AIFortuneInfo(true, null, null,
                new AIFortuneInfo.AIFortuneData(null, Arrays.asList("自习", "运动"), Arrays.asList("熬夜"))));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AIFortuneWidgetProvider.class, R.layout.widget_ai_fortune_telling);
        View view = widgets.getViewFor(id);
        ((AIFortuneWidgetProvider) widgets.getAppWidgetProviderFor(id)).getRemoteViews().reapply(app, view);

        // Each item is followed by a space, so two items give "自习 运动 " and one gives "熬夜 ".
        assertEquals("自习 运动 ", ((TextView) view.findViewById(R.id.tv_suit_content)).getText().toString());
        assertEquals("熬夜 ", ((TextView) view.findViewById(R.id.tv_taboo_content)).getText().toString());
        // With data present, the fortune block shows and the fetch prompt is hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_fortune_data).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_fetch_fortune).getVisibility());
        laidOut(view);
        assertTrue(view.findViewById(R.id.tv_suit_content).getHeight() > 0 && view.findViewById(R.id.tv_taboo_content).getHeight() > 0);
        // The test does not fix the full lunar date text, so only its year character is checked.
        assertTrue(((TextView) view.findViewById(R.id.tv_lunar_date)).getText().toString().contains("年"));
    }
}
