package com.tmall.campus.ad;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.ad.bean.AdResourceCode;
import com.tmall.campus.ad.manager.AdManager;
import com.tmall.campus.ad.mixad.adapter.AdMixAdapter;
import com.tmall.campus.ad.plugin.AdView;
import com.tmall.campus.configcenter.ConfigKV;
import com.tmall.campus.home.main.HomeModuleType;
import com.tmall.campus.home.main.adapter.HomeItemListAdapter;
import com.tmall.campus.home.main.bean.HomeListItem;
import com.tmall.campus.ui.base.BaseRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static com.tmall.campus.ad.AdTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home list's girdle: one carousel of the operate image and a network (Taku placeholder) ad, its exposure reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MixBannerTest extends AdTestSupport {

    @Before
    public void setUp() throws Exception {
        // The foreground refresh: ad resources fetched and their images downloaded.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> AdManager.INSTANCE.getAdResourceData(cont));
    }

    @Test
    public void girdleShowsTheOperateImageAndANetworkAd() throws Exception {
        FrameLayout slot = slot();
        AppCompatActivity host = (AppCompatActivity) slot.getContext();
        // The Miaozhen exposure template, as the config center hands it out.
        ConfigKV.INSTANCE.putString("mz_exposure_url", AdTestSupport.host() + "/mz/e?caid=%s&spid=%s");
        // The home list's girdle row, as the home page lays it out (the row asks for an ad once the device is up 3 s).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        HomeItemListAdapter home = new HomeItemListAdapter(host, host, host.getSupportFragmentManager());
        home.setData(Collections.singletonList(new HomeListItem(HomeModuleType.TYPE_GIRDLE_AD.getType(), "girdle_0")));
        list.setAdapter(home);
        slot.addView(list);
        List<View> views = new ArrayList<>();
        idleUntil(() -> {
            views.clear();
            collect(slot, views);
            return views.stream().anyMatch(v -> v instanceof TextView && "Ad".contentEquals(((TextView) v).getText()));
        });
        View image = views.stream().filter(v -> v instanceof ImageView && v.getParent() instanceof ViewGroup
                && ((View) v.getParent()).getId() == R.id.ll_mix).findFirst().orElse(null);
        assertNotNull("no operate image", image);
        // The picture fills the row's 686:160 slot (its height rounded either way).
        assertTrue(image.getWidth() + "x" + image.getHeight(), image.getWidth() == slot.getWidth()
                && Math.abs(image.getHeight() * 686 - slot.getWidth() * 160) < 686);
        assertTrue(AdTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.guide.delivering.recall.general.data.query"));
        // The girdle's first page is reported to the exposure monitor with its campaign and spot ids.
        idleUntil(() -> AdTestSupport.hits.contains("/mz/e?caid=mz-girdle-1&spid=spid-girdle-1"));
    }

    /** The member slot's placement is served by the ZJ adapter, which the Taku stand-in loads by class name (stubs/data/taku). */
    @Test
    public void memberBannerIsServedByTheZjAdapterInsideTaku() {
        FrameLayout slot = slot();
        AppCompatActivity host = (AppCompatActivity) slot.getContext();
        CampusAd.showMixAd(host, slot, "member", "member", null);
        idleUntil(() -> AdTestSupport.find(slot, "ZJ placeholder ad") != null);
    }

    /** The scan page's, member tab's, pay-success page's and My tab's (a list row) slots hold the banner at the girdle's 686:160; a web page's embedded girdle fills its 320x300. */
    @Test
    public void otherSlotsShowTheBannerAtABannerSize() {
        AppCompatActivity host = (AppCompatActivity) slot().getContext();
        int[][] pages = {{R.layout.activity_tools_capture, R.id.fl_ad_container}, {R.layout.fragment_members, R.id.ad_container},
                {R.layout.activity_order_details, R.id.banner_fl}, {R.layout.header_profile_ad, R.id.fl_ad_container}};
        String[][] nodes = {{"scanBanner", "scanBanner"}, {"member", "member"}, {"paySuccess", "pay_success_page"}, {"mineBanner", "mineBanner"}};
        for (int i = 0; i < pages.length; i++) {
            ScrollView list = new ScrollView(host);
            View page = LayoutInflater.from(host).inflate(pages[i][0], list, false);
            if (i == 3) list.addView(page);
            host.setContentView(i == 3 ? list : page);
            ViewGroup container = page.findViewById(pages[i][1]);
            container.setVisibility(View.VISIBLE);
            CampusAd.showMixAd(host, container, nodes[i][0], nodes[i][1], null);
            View banner = banner(container);
            assertTrue(nodes[i][0] + " " + banner.getWidth() + "x" + banner.getHeight(), banner.getWidth() == container.getWidth()
                    && Math.abs(banner.getHeight() * 686 - banner.getWidth() * 160) < 686);
        }
        FrameLayout web = new FrameLayout(host);
        host.setContentView(web);
        web.addView(new AdView(host, "girdle", "index_girdle"), 320, 300);
        View banner = banner(web);
        assertEquals("320x300", banner.getWidth() + "x" + banner.getHeight());
    }

    /** A banner page bound again to another operate picture holds only that picture. */
    @Test
    public void aReboundBannerPageHoldsOnlyItsNewPicture() {
        AppCompatActivity host = (AppCompatActivity) slot().getContext();
        AdMixAdapter adapter = new AdMixAdapter(host);
        adapter.setData(Arrays.asList(
                new AdResourceCode.ResourceData(null, "image", "route-1", null, null, null, null, null, null, null),
                new AdResourceCode.ResourceData(null, "image", "route-2", null, null, null, null, null, null, null)));
        BaseRecyclerAdapter<AdResourceCode.ResourceData>.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 2);
        assertEquals(1, ((ViewGroup) holder.itemView.findViewById(R.id.ll_mix)).getChildCount());
    }

    /** The mixed banner in the container, once its network ad shows. */
    private static View banner(ViewGroup container) {
        idleUntil(() -> container.findViewById(R.id.banner) != null && AdTestSupport.find(container, "Ad") != null);
        step();
        return container.findViewById(R.id.banner);
    }

    /** An empty slot in a page of the app's theme. */
    static FrameLayout slot() {
        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class);
        page.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        AppCompatActivity host = page.setup().get();
        FrameLayout slot = new FrameLayout(host);
        host.setContentView(slot, new ViewGroup.LayoutParams(1080, 300));
        return slot;
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
