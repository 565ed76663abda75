/*
 * Exercises the photo-solving screens against the stub gateway. The gateway folder records every
 * request in requests.log and can be given canned answers before the app starts and signs in. One
 * test routes a photo to the question page and checks the answer rows and their copy button. The
 * other routes the detail page with an id and waits for that id to reach the conversation detail
 * request.
 */
package com.tmall.campus.messager.photosolve;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.messager.ImTestSetup;
import com.tmall.campus.messager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

/** /photoSolve/page with a photographed question: the streamed answer of guide.ai.chat is shown; /photoSolve/detail asks for the conversation its link names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoSolveTest extends ImTestSetup {
    @Test
    public void photoQuestionShowsTheStreamedAnswer() throws Exception {
        // The gateway is set up before sign-in, so its log is in place before any request is made.
        File gateway = ImTestSetup.gateway(tmp);
        ImTestSetup.startAndSignIn();
        ImTestSetup.router();
        AppCompatActivity host = ImTestSetup.host();
        // The photo is an empty temporary file. Only its path goes into the route, together with a
        // key and an 800 by 600 size.
        File photo = tmp.newFile("question.jpg");

        DRouter.build("/photoSolve/page").putExtra("path", photo.getPath()).putExtra("key", "photosolve/question.jpg")
                .putExtra("width", 800).putExtra("height", 600).start(host);
        PhotoSolveActivity page = ImTestSetup.open(host, PhotoSolveActivity.class);

        // Waiting on the answer text first lets the explanation check below run without a wait of
        // its own.
        ImTestSetup.waitShows(page.findViewById(R.id.rv), "x = 2 或 x = 3");
        assertTrue(ImTestSetup.shows(page.findViewById(R.id.rv), "这道题考查一元二次方程"));
        // The answer row is laid out in the list; its copy button puts the answer on the clipboard.
        View answer = ImTestSetup.laidOutRow(page.findViewById(R.id.rv), "x = 2 或 x = 3");
        ImTestSetup.laidOut(answer.findViewById(R.id.iv_copy)).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text only has to contain the answer, not equal it.
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).contains("x = 2 或 x = 3"));
        ImTestSetup.laidOut(page.findViewById(R.id.tv_take_one_more));
        String log = ImTestSetup.read(new File(gateway, "requests.log"));
        // The whole log is the failure message, so a failure shows every recorded request.
        assertTrue(log, log.contains("mtop.tmall.campus.guide.ai.chat"));
    }

    @Test
    public void detailAsksForTheConversationThatItsLinkNames() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        // The detail call is answered with an empty result, because the test only checks the
        // request itself.
        ImTestSetup.answer(gateway, "mtop.tmall.campus.guide.ai.conversation.detail", "{\"result\": []}");
        ImTestSetup.startAndSignIn();
        ImTestSetup.router();
        AppCompatActivity host = ImTestSetup.host();
        DRouter.build("/photoSolve/detail").putExtra("id", "4294967297").start(host);
        ImTestSetup.open(host, PhotoSolveDetailActivity.class);
        File log = new File(gateway, "requests.log");
        // The existence check comes first because the log may not be written yet when the wait
        // starts.
        ImTestSetup.idleUntil(() -> log.exists() && ImTestSetup.read(log).contains("conversation.detail"));
        // The id must appear unchanged in the logged request.
        assertTrue(ImTestSetup.read(log), ImTestSetup.read(log).contains("4294967297"));
    }
}
