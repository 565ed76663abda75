/*
 * Opens the conversation history screen through its route, with a list answer that holds one
 * conversation, and drives it. Clearing goes from the title bar's button, to the positive button
 * of a ConfirmDialog, to the delete-all API, after which the row must disappear. The second test
 * only waits for the footer text after the single row.
 */
package com.tmall.campus.assistant.session.history;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.ui.R;
import com.tmall.campus.ui.widget.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** /ai/assistant/history: the title bar's clear-all, once confirmed, empties the history; the last page ends with the app's footer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryTest extends ImTestSetup {
    @Test
    public void clearAllInTheTitleBarEmptiesTheHistory() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        // Written before the screen opens, so the reply is already in place when the confirm
        // triggers the call.
        ImTestSetup.answer(gateway, "mtop.tmall.campus.ai.agent.assistant.conversation.delete.all", "{\"success\": true}");
        HistoryActivity history = openHistory(gateway);
        ImTestSetup.waitShows(history.rvHistory, "食堂几点开门");

        ImTestSetup.settle();
        // ivRightSecond is the title bar's second right-hand icon, used here as clear-all.
        ImTestSetup.laidOut(history.titleBar.ivRightSecond).performClick();
        // tv_positive comes from the shared ui module's R, which is why that R is imported here.
        ImTestSetup.laidOut(ImTestSetup.dialog(history, ConfirmDialog.class).getView().findViewById(R.id.tv_positive)).performClick();
        // Waits rather than asserts at once, because the delete call and the list refresh finish
        // later.
        ImTestSetup.idleUntil(() -> !ImTestSetup.shows(history.rvHistory, "食堂几点开门"));
    }

    @Test
    public void theLastPageEndsWithTheAppsFooter() throws Exception {
        HistoryActivity history = openHistory(ImTestSetup.gateway(tmp));
        // With only one conversation in the answer, the list ends at once, and the footer text
        // must show.
        ImTestSetup.waitShows(history.rvHistory, "没有更多了");
    }

    /** The history screen opened by its route, signed in, over a one-conversation list answer in gateway. */
    private static HistoryActivity openHistory(File gateway) throws Exception {
        ImTestSetup.answer(gateway, "mtop.tmall.campus.ai.agent.assistant.conversation.list",
                "{\"list\": [{\"sessionId\": \"s1\", \"title\": \"食堂几点开门\", \"lastMessageTimestamp\": 1766000000000}]}");
        // Signs in and sets up the router first. The route then starts the activity from host, and
        // the poll waits until that start is recorded before open builds the screen.
        ImTestSetup.startAndSignIn();
        ImTestSetup.router();
        AppCompatActivity host = ImTestSetup.host();
        DRouter.build("/ai/assistant/history").start(host);
        ImTestSetup.idleUntil(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
        return ImTestSetup.open(host, HistoryActivity.class);
    }
}
