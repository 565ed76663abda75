/*
 * Checks the request interceptor that MtopInitJob installs in MtopSetting. Three JSON lists are
 * put into ConfigKV before the job runs: campus page domains, campus API prefixes, and APIs that
 * keep the Taobao login. intercept(api, version, pageUrl) must then return an accountSite map only
 * for a campus API called from a campus page, and null in every other case below.
 */
package com.tmall.campus.webview.mtop;

import android.app.Application;

import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.launcher.job.MtopInitJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.intf.IWVRequestInterceptor;
import mtopsdk.mtop.intf.MtopSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The session a page's gateway call uses, as the mtop job registers the choice at the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiteRequestInterceptorTest {

    @Test
    public void campusApiFromCampusPageUsesTheCampusSessionOthersTheTaobaoOne() {
        Application app = HomeTestSupport.app();
        ConfigKV.INSTANCE.put("campus_h5_domain_list", "[\"campus.example.com\"]");
        ConfigKV.INSTANCE.put("campus_api_prefix_list", "[\"mtop.tmall.campus.\"]");
        ConfigKV.INSTANCE.put("need_tb_login_status_api_list", "[\"mtop.tmall.campus.tb.order.get\"]");
        new MtopInitJob().run();
        IWVRequestInterceptor site = MtopSetting.getWVRequestInterceptor();

        Map<String, String> campus = new HashMap<>();
        campus.put("accountSite", "tmall-campus");
        // m.campus.example.com is a subdomain of the listed campus.example.com, and the API starts
        // with the listed prefix, so the campus session map is expected.
        assertEquals(campus, site.intercept("mtop.tmall.campus.user.get", "1.0", "https://m.campus.example.com/a.html"));
        // xcampus.example.com ends with the same letters but has no dot before them, so it must
        // not count as a campus page.
        assertNull(site.intercept("mtop.tmall.campus.user.get", "1.0", "https://xcampus.example.com/a.html"));
        // The page is a campus page, but the API lacks the campus prefix, so no site is set.
        assertNull(site.intercept("mtop.taobao.detail.get", "1.0", "https://m.campus.example.com/a.html"));
        // This API has the campus prefix but is in need_tb_login_status_api_list, and that list
        // wins: null means the Taobao session.
        assertNull(site.intercept("mtop.tmall.campus.tb.order.get", "1.0", "https://m.campus.example.com/a.html"));
        // A missing page URL gives null rather than an exception.
        assertNull(site.intercept("mtop.tmall.campus.user.get", "1.0", null));
    }
}
