/*
 * Checks that the flower tab, added straight to a host activity, gets a RootFlowerFragment child
 * whose web view loads LocalUrlConfig's flower URL and is laid out with room on screen. Set-up
 * runs the community start against the inherited gateway folder, then base components and the web
 * container's init job, all before the tab is added. idleUntil fails the test if that page never
 * appears within its step budget.
 */
package com.tmall.campus.flower;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tmall.campus.bizwebview.BizWebViewInitJob;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.route.LocalUrlConfig;
import com.tmall.campus.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** The flower tab shows the flower task centre's page over the whole tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowerTabTest extends HomeTestSupport {
    @Test
    public void theTabShowsTheTaskCentrePage() throws Exception {
        // gateway is the backend folder inherited from HomeTestSupport, whose settings are cleared
        // after the test.
        Application app = CommunityTestSupport.start(gateway.getRoot());
        AppInfo.INSTANCE.initBaseComponent(app);
        new BizWebViewInitJob().run();
        AppCompatActivity host = CommunityTestSupport.host();
        FlowerFragment tab = new FlowerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // A one-element array, so the lambda can hand back the page it finds.
        RootFlowerFragment[] page = new RootFlowerFragment[1];
        CommunityTestSupport.idleUntil(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof RootFlowerFragment && f.getView() != null) page[0] = (RootFlowerFragment) f;
            }
            // The page counts as shown only once its web view reports the flower URL, not just
            // when the fragment exists.
            return page[0] != null && LocalUrlConfig.INSTANCE.getFLOWER_URL().equals(page[0].getWebView().getUrl());
        });
        assertTrue("the page gets no room", CommunityTestSupport.laidOut(page[0].getWebView()));
    }
}
