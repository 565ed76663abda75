/*
 * Registers the canned conversation-list answer, starts the app and sets up DX. It then opens the
 * photo-solve history route and waits for the activity's container to get a child. That child must
 * be the only one and a DXRootView, whose template name and data come from the served answer.
 */
package com.tmall.campus.dx.base;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.taobao.android.dinamicx.DXRootView;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.messager.photosolve.PhotoSolveListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A single DX page (the photo-solve history): the answer's template and data render as a DX card on the DinamicX stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleDxActivityTest extends HomeTestSupport {
    @Test
    public void servedTemplateAndDataRenderAsACard() throws Exception {
        // The canned answer has to be in place before start(), which starts the app that will ask
        // for it.
        answers(gateway.getRoot(), "../stubs/data/test/home", "mtop.tmall.campus.guide.ai.conversation.list");
        start();
        new DxInitJob().run();
        Intent intent = open("/photoSolve/history");
        // Checks the route target before the activity is built.
        assertEquals(PhotoSolveListActivity.class.getName(), intent.getComponent().getClassName());
        PhotoSolveListActivity activity = Robolectric.buildActivity(PhotoSolveListActivity.class, intent).setup().get();
        ViewGroup container = activity.getContainer();
        // Rendering is asynchronous, so the test polls until the container has a child.
        waitFor(() -> container.getChildCount() > 0);

        // Exactly one child, and it must be a DX root view.
        assertTrue("nothing rendered", container.getChildCount() == 1 && container.getChildAt(0) instanceof DXRootView);
        DXRootView card = (DXRootView) container.getChildAt(0);
        assertEquals("ai_questions_history", card.getDxTemplateItem().name);
        // The card's data has to include a question from the served answer.
        assertTrue(String.valueOf(card.getData()), String.valueOf(card.getData()).contains("二次函数求最值"));
    }
}
