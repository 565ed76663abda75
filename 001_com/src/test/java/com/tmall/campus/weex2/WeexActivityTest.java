/*
 * Robolectric tests of WeexActivity opened through the /weex/open route, using HomeTestSupport's
 * start, open and waitFor helpers. The first test follows the route to its intent, starts the
 * activity, and expects a WeexContainerFragment whose web view has loaded the page URL unchanged.
 * The second test starts two activities from one intent and destroys the first. It then expects
 * the instance reference shared in WeexActivity.Companion to still belong to the second.
 */
package com.tmall.campus.weex2;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.taobao.android.weex_ability.page.WeexContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import kotlin.Pair;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A Weex page (/weex/open) falls back to the web page of its URL on the Weex stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeexActivityTest {
    private static final String PAGE = "https://pages.example.invalid/pay/success.html?hideTitleBar=true";

    @Test
    public void weexPageOpensItsUrlInTheWebFallback() throws Exception {
        start();
        Intent intent = open("/weex/open", new Pair<>("url", PAGE));
        // The route must resolve to WeexActivity before the test builds that activity from the
        // same intent.
        assertEquals(WeexActivity.class.getName(), intent.getComponent().getClassName());
        WeexActivity activity = Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
        waitFor(() -> true);

        WeexContainerFragment page = null;
        // If several container fragments were attached, the last one found is checked; one is
        // enough here.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeexContainerFragment) page = (WeexContainerFragment) fragment;
        }
        // A finishing activity also fails, so a page that closes itself right after setup does not
        // pass.
        assertTrue("no weex page", page != null && !activity.isFinishing());
        // The whole URL is compared, so the hideTitleBar query must survive into the loaded
        // address.
        assertEquals(PAGE, page.getWebView().getUrl());
    }

    @Test
    public void closingAnEarlierWeexPageKeepsTheOpenPagesInstance() throws Exception {
        start();
        Intent intent = open("/weex/open", new Pair<>("url", PAGE));
        ActivityController<WeexActivity> first = Robolectric.buildActivity(WeexActivity.class, intent).setup();
        // Both activities use the same intent; the second is set up last, so its instance is the
        // one the shared reference should hold.
        WeexActivity second = Robolectric.buildActivity(WeexActivity.class, intent).setup().get();
        // Destroying the earlier activity must neither clear nor replace the reference that the
        // later one set.
        first.pause().stop().destroy();
        waitFor(() -> true);

        // The reference must exist, and the object it wraps must have the still-open second
        // activity as its context.
        assertTrue("the open page lost its instance", WeexActivity.Companion.getWeexInstanceRef() != null
                && WeexActivity.Companion.getWeexInstanceRef().get().getContext() == second);
    }
}
