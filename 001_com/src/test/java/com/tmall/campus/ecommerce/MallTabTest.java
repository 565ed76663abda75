/*
 * Checks that the mall tab, hosted in a bare themed activity, ends up showing its root page with
 * the web view loaded at the configured mall URL. The test first runs the launch jobs that start()
 * covers (app context, KV store, router, network client), then base components, DRouter and the
 * web container's init job. It stores mall_home_url before the tab exists, then pumps the main
 * looper until a RootMallFragment child has a view and its web view reports that URL.
 */
package com.tmall.campus.ecommerce;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.and.main.MainTab;
import com.tmall.campus.bizwebview.BizWebViewInitJob;
import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.utils.AppInfo;
import com.tmall.campus.webview.holder.WebViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The mall tab (MainTab.MALL) shows the mall's root page at the configured mall_home_url in the web container. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MallTabTest {
    private static final String MALL = "https://mall.campus.example.com/home.html";

    @Test
    public void mallTabLoadsTheConfiguredMallPage() throws Exception {
        Application app = start();
        AppInfo.INSTANCE.initBaseComponent(app);
        DRouter.init(app);
        // Stored before the tab is built, so the tab can only ever read this value.
        ConfigKV.INSTANCE.put("mall_home_url", MALL);
        new BizWebViewInitJob().run();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The theme has to be set before setup() runs onCreate, so that the tab's views inflate
        // with the app's theme attributes.
        host.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        FragmentActivity activity = host.setup().get();
        Fragment tab = MainTab.MALL.getFragmentClass().newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        // A one-element array, because the lambda can capture only effectively final locals and
        // still needs to hand the found fragment back.
        RootMallFragment[] root = new RootMallFragment[1];
        // waitFor gives up silently after about 15 s, so a timeout is reported only by the
        // assertions below.
        waitFor(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // A child without a view yet is skipped, so the URL is checked only on a page
                // whose layout exists.
                if (f instanceof RootMallFragment && f.getView() != null) root[0] = (RootMallFragment) f;
            }
            return root[0] != null && MALL.equals(root[0].getWebView().getUrl());
        });
        assertNotNull("the mall's root page is not shown", root[0]);
        WebViewHolder web = root[0].getWebView();
        // A parent shows the web view was attached to the page's layout and not only created.
        assertNotNull("the web view never joined the page", web.getParent());
        assertEquals(MALL, web.getUrl());
    }
}
