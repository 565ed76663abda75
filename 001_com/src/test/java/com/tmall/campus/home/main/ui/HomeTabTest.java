/*
 * Robolectric tests of the home tab that check which rows appear and what their clicks open. Most
 * tests write backend answers into the gateway root folder, host the tab the way the main screen
 * does and let it load. They then find rows in the rv_main list by view id, require them to be
 * shown with non-zero height, and click them to see which screen starts. page builds the home page
 * answer from module names and their data, homeTab hosts the fragment, row scrolls the list until
 * a view is laid out, and opened reads the next started activity's extras for a link. Some tests
 * instead build one widget in code, and the in-list ad tests add an ad plan to the ad recall
 * answer before the tab is created.
 */
package com.tmall.campus.home.main.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.tmall.campus.ad.AdTestSupport;
import com.tmall.campus.ad.manager.AdManager;
import com.tmall.campus.configcenter.ConfigKV;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.and.main.MainTab;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.home.R;
import com.tmall.campus.home.store.associated.AssociateStoreModule;
import com.tmall.campus.home.store.associated.AssociatedStoreList;
import com.tmall.campus.home.store.retail.ToStoreModule;
import com.tmall.campus.scancode.activity.ToolsCaptureActivity;
import com.tmall.campus.ui.widget.banner.Banner;
import com.tmall.campus.ui.appwidget.WidgetGuideBannerAdapter;
import com.tmall.campus.ui.QuickLinkSource;
import com.tmall.campus.ui.bean.QuickLinkResourceCode;
import com.tmall.campus.ui.widget.QuickLinkView;
import com.tmall.campus.utils.AppInfo;
import com.ut.mini.UTAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's home tab (MainTab.HOME): the modules of the home page API's answer, laid out as rows that open their links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTabTest extends HomeTestSupport {
    /**
     * API name of the home page call; page writes its answer to a file named after it with .json
     * added, in the gateway root.
     */
    private static final String PAGE = "mtop.tmall.kangaroo.core.service.route.FixResPageRecommend";

    /** The home tab hosted as the main screen's pager hosts its tabs, answering from the test's backend folder. */
    private Fragment homeTab() throws Exception {
        // start's result is handed to signIn, so the session exists before the activity and
        // fragment are created.
        signIn(start());
        AppInfo.INSTANCE.initBaseComponent(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The theme has to be set on the activity before setup creates its views, because a theme
        // only affects views inflated after it is applied.
        host.get().setTheme(com.tmall.campus.R.style.CampusTheme);
        FragmentActivity activity = host.setup().get();
        // The fragment class comes from the HOME entry, so the test hosts whatever class that
        // entry names; newInstance needs a public no-argument constructor.
        Fragment tab = MainTab.HOME.getFragmentClass().newInstance();
        // commitNow adds the fragment synchronously, so its view exists when this method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertTrue(tab instanceof MainFragment);
        return tab;
    }

    /** Serves a home page whose modules are given as the JSON of resultValue.data, loaded in that order. */
    private void page(String modules, String data) throws Exception {
        // The folder is filled first, then the home page file written below replaces any answer
        // already at that path.
        answers(gateway.getRoot());
        // The same module list goes into both allModules and loadModules, and data maps each
        // module name to its resource data; for example, modules "store-benefit" gives allModules
        // ["store-benefit"] and data {"store-benefit":{...}}.
        String json = "{\"api\":\"" + PAGE + "\",\"v\":\"1.0\",\"ret\":[\"SUCCESS::ok\"],\"data\":{\"resultValue\":{"
                + "\"allModules\":[" + modules + "],\"loadModules\":[" + modules + "],\"data\":{" + data + "}}}}";
        // Writing UTF-8 bytes keeps the Chinese titles intact whatever the platform's default
        // charset is.
        Files.write(new File(gateway.getRoot(), PAGE + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The view with this id in the home list, scrolling the list row by row until it is laid out (null if none). */
    private static <T extends View> T row(Fragment tab, int id) {
        // The list's adapter must already be set here, or getAdapter() returns null on the next
        // line.
        RecyclerView list = tab.getView().findViewById(R.id.rv_main);
        // Math.max gives at least one pass even when the adapter has no items. Each pass scrolls
        // to position i and calls step before looking the id up.
        for (int i = 0; i < Math.max(1, list.getAdapter().getItemCount()); i++) {
            list.scrollToPosition(i);
            step();
            T found = list.findViewById(id);
            // A view that is found but hidden or has zero height counts as not laid out, and the
            // loop moves on; with 5 items it tries positions 0 to 4 and returns null if none held
            // a shown view with height.
            if (found != null && found.isShown() && found.getHeight() > 0) return found;
        }
        return null;
    }

    /**
     * Depth-first search that checks v itself before its children, in child order, and returns the
     * first shown ImageView with height, or null if there is none.
     */
    private static View firstImage(View v) {
        if (v instanceof ImageView && v.isShown() && v.getHeight() > 0) return v;
        // The instanceof check in the loop condition ends the search at views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = firstImage(((ViewGroup) v).getChildAt(i));
            if (hit != null) return hit;
        }
        return null;
    }

    /** Whether a screen opened with this URL among its extras (the web page the link leads to). */
    private static boolean opened(String url) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Peeking does not consume the started intent; getNextStartedActivity on the next line
        // removes it, so a second opened call in the same test looks at the next launch.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        Bundle extras = next == null ? null : next.getExtras();
        if (extras == null) return false;
        // Any extra whose string value contains url counts, so a shared prefix such as the waist
        // banner's link base matches either of its two links.
        for (String key : extras.keySet()) {
            if (String.valueOf(extras.get(key)).contains(url)) return true;
        }
        return false;
    }

    @Test
    public void homeTabShowsTheServedModules() throws Exception {
        // The folder's answers are used as they are, without page, so the stock home page answer
        // is served.
        answers(gateway.getRoot());
        View root = homeTab().getView();
        // a quick link and a good of FixResPageRecommend.json
        waitFor(() -> shows(root, "课程表") && shows(root, "笔记本 A5"));
        assertTrue("quick link not shown", shows(root, "课程表"));
        assertTrue("recommended good not shown", shows(root, "笔记本 A5"));
        // A row that is shown but not laid out would have zero height, so the height is checked as
        // well as the text.
        assertTrue("good row not laid out", find(root, "笔记本 A5").getHeight() > 0);
    }

    @Test
    public void moreThanAHundredQuickLinksFillBothRowsVisibleSlotsInOrder() {
        start();
        List<QuickLinkResourceCode.QuickLinkInfo> links = new ArrayList<>();
        // 102 links titled t0 to t101, with every other field null, so only the order of titles is
        // checked.
        for (int i = 0; i < 102; i++) links.add(new QuickLinkResourceCode.QuickLinkInfo(null, null, "t" + i, null, null));
        List<QuickLinkResourceCode.QuickLinkInfo> shown =
                new QuickLinkView(RuntimeEnvironment.getApplication()).transformList(QuickLinkSource.MAIN, links);
        // rows of 51 and 51: the first ten links fill the five visible slots of each row
        assertEquals("t4", shown.get(4).getTitle());
        // Traced: positions 0 to 4 hold t0 to t4 and the second row's first slot, position 51,
        // holds t5; with t5 to t9 in the second row's visible slots, the first row's sixth slot,
        // position 5, takes t10.
        assertEquals("t5", shown.get(51).getTitle());
        assertEquals("t10", shown.get(5).getTitle());
    }

    @Test
    public void bannerSeckillAndStoreGoodsRowsAreLaidOutAndOpenTheirLinks() throws Exception {
        // now anchors the seckill times: preheat two hours ago, active since one hour ago, ending
        // in two hours, so the activity is in its active window.
        long now = System.currentTimeMillis();
        StringBuilder banners = new StringBuilder();
        // Four brand banners numbered 1 to 4, with a comma before every entry but the first.
        for (int i = 1; i <= 4; i++) {
            banners.append(i > 1 ? "," : "").append("{\"title\":\"品牌").append(i).append("\",\"color\":\"#FF8800\",\"icon\":\"https://img.example.invalid/b")
                    .append(i).append(".png\",\"backGroudImg\":\"https://img.example.invalid/bg").append(i)
                    .append(".png\",\"jumpUrl\":\"https://campus.example.invalid/brand/").append(i).append("\"}");
        }
        // Four modules in load order: brand banner, waist banner with two images and carousel off,
        // seckill, and store benefit. The store has two ITEM offers with prices and two SHOP
        // offers with discount text, all under one limitedTimeActivity link.
        page("\"banner-resource-code\",\"waist-cincher-resource-code\",\"seckill-banner-block\",\"store-benefit\"",
                "\"banner-resource-code\":{\"banner-code\":{\"data\":[" + banners + "]}},"
                + "\"waist-cincher-resource-code\":{\"waist-cincher-resource\":{\"data\":[{\"carousel\":false,\"carouselTime\":3000,\"data\":["
                + "{\"imgUrl\":\"https://img.example.invalid/w1.png\",\"jumpUrl\":\"https://campus.example.invalid/waist/1\"},"
                + "{\"imgUrl\":\"https://img.example.invalid/w2.png\",\"jumpUrl\":\"https://campus.example.invalid/waist/2\"}]}]}},"
                + "\"seckill-banner-block\":{\"seckill-banner\":{\"data\":{\"activities\":[{\"name\":\"午间秒杀\",\"imgUrl\":\"https://img.example.invalid/s.png\","
                + "\"countDownColor\":\"#3366FF\",\"showCountDown\":\"true\",\"activeText\":\"距结束\",\"preheatTime\":\"" + (now - 7_200_000L)
                + "\",\"activeTime\":\"" + (now - 3_600_000L) + "\",\"endTime\":\"" + (now + 7_200_000L)
                + "\",\"jumpUrl\":\"https://campus.example.invalid/seckill\"}]}}},"
                + "\"store-benefit\":{\"store-benefit-list\":{\"data\":[{\"storeName\":\"校园便利店\",\"defaultUrl\":\"https://campus.example.invalid/store\","
                + "\"limitedTimeActivity\":{\"jumpUrl\":\"https://campus.example.invalid/offers\",\"activityList\":["
                + "{\"type\":\"ITEM\",\"name\":\"酸奶\",\"img\":\"https://img.example.invalid/g1.png\",\"originalPrice\":\"8.00\",\"price\":\"5.50\"},"
                + "{\"type\":\"ITEM\",\"name\":\"面包\",\"img\":\"https://img.example.invalid/g2.png\",\"originalPrice\":\"6.00\",\"price\":\"3.90\"},"
                + "{\"type\":\"SHOP\",\"name\":\"文具\",\"img\":\"https://img.example.invalid/g3.png\",\"detailDesc\":\"满30减5\"},"
                + "{\"type\":\"SHOP\",\"name\":\"零食\",\"img\":\"https://img.example.invalid/g4.png\",\"detailDesc\":\"满20减3\"}]}}]}}");
        Fragment tab = homeTab();
        // Waits until the first module's banner exists before row starts scrolling.
        waitFor(() -> tab.getView().findViewById(R.id.product_bg_banner) != null);

        // row is used for each module in turn because rows further down are laid out only once
        // scrolled to.
        View brand = row(tab, R.id.product_bg_banner);
        assertTrue("brand banner row not laid out", brand instanceof Banner);

        View seckill = row(tab, R.id.cl_countdown);
        assertNotNull("seckill countdown not laid out", seckill);
        TextView countdown = seckill.findViewById(R.id.countdown_view);
        // The countdown must read as two digits, colon, two digits, colon, two digits; the text
        // itself is the failure message.
        assertTrue(String.valueOf(countdown.getText()), countdown.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        ImageView timeBg = seckill.findViewById(R.id.iv_bg_time);
        // A color filter on the time background is taken as the sign that a tint was applied.
        assertTrue("countdown background not tinted", timeBg.getDrawable() != null && timeBg.getDrawable().getColorFilter() != null);

        ViewGroup goods = row(tab, R.id.ll_container);
        assertNotNull("store goods row not laid out", goods);
        // One child per activityList entry, ITEM and SHOP alike.
        assertEquals("two special offers and two shop offers", 4, goods.getChildCount());
        for (int i = 0; i < goods.getChildCount(); i++) {
            assertTrue("good " + i + " not laid out", goods.getChildAt(i).getHeight() > 0);
        }
        assertTrue("special offer price not shown", shows(goods, "¥5.50"));
        View module = goods;
        while (!(module instanceof ToStoreModule)) module = (View) module.getParent();
        module.performClick();
        // The expected link is the limitedTimeActivity's jumpUrl, not the store's defaultUrl.
        assertTrue("the store's offers did not open", opened("https://campus.example.invalid/offers"));

        View waist = row(tab, R.id.waist_banner);
        assertTrue("waist banner row not laid out", waist instanceof Banner);
        // The click goes to the first shown image in the banner, and the match below uses the
        // shared waist prefix, so either of the two waist links passes.
        firstImage(waist).performClick();
        assertTrue("the waist banner's link did not open", opened("https://campus.example.invalid/waist/"));
    }

    @Test
    public void aBannerBuiltInCodeTakesItsPages() {
        start();
        AppInfo.INSTANCE.initBaseComponent(RuntimeEnvironment.getApplication());
        // A bare FragmentActivity is enough here, as the banner is built in code rather than taken
        // from the home list.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Banner<Integer> banner = new Banner<>(activity);
        banner.setAdapter(new WidgetGuideBannerAdapter());
        // Two system drawable ids serve as the page data.
        banner.setData(java.util.Arrays.asList(android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_delete));
        // The banner's two children are taken as its pager and its indicator.
        assertEquals("pager and indicator", 2, banner.getChildCount());
    }

    @Test
    public void moreStoresClickIsLoggedOnTheTapAlone() {
        start();
        AppInfo.INSTANCE.initBaseComponent(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<AssociatedStoreList.AssociatedStoreInfo> stores = new ArrayList<>();
        // Five stores with one good each; names and ids differ only by index.
        for (int i = 0; i < 5; i++) {
            stores.add(new AssociatedStoreList.AssociatedStoreInfo("店" + i, null, "s" + i, java.util.Collections.singletonList(
                    new AssociatedStoreList.AssociatedStoreItem("酸奶", null, null, null, "5.50"))));
        }
        AssociateStoreModule module = new AssociateStoreModule(activity);
        module.setData(new AssociatedStoreList.AssociatedStore("https://campus.example.invalid/stores", stores));
        // Setting the data alone must not log a 'more' click; only the tap on tv_more_store below
        // may log one.
        assertEquals("a 'more' click logged without a tap", 0, moreClicks());
        module.findViewById(R.id.tv_more_store).performClick();
        assertEquals(1, moreClicks());
    }

    private static long moreClicks() {
        // Counts the sent analytics hits whose _field_arg1 ends with the more-button suffix;
        // String.valueOf turns a missing value into the text null, which never matches.
        return UTAnalytics.getInstance().getDefaultTracker().getSentHits().stream()
                .filter(hit -> String.valueOf(hit.get("_field_arg1")).endsWith("_Button-joint_more")).count();
    }

    @Test
    public void membershipGoodsRowShowsEachGood() throws Exception {
        // One store with a membershipPromotion of three items and no limitedTimeActivity.
        page("\"store-benefit\"",
                "\"store-benefit\":{\"store-benefit-list\":{\"data\":[{\"storeName\":\"校园超市\",\"membershipPromotion\":{"
                + "\"jumpUrl\":\"https://campus.example.invalid/members\",\"memberShipPromotionItems\":["
                + "{\"itemTitle\":\"牛奶\",\"ordinaryPrice\":\"4.00\",\"promotionPrice\":\"3.20\",\"picUrl\":\"https://img.example.invalid/m1.png\"},"
                + "{\"itemTitle\":\"矿泉水\",\"ordinaryPrice\":\"2.00\",\"promotionPrice\":\"1.50\",\"picUrl\":\"https://img.example.invalid/m2.png\"},"
                + "{\"itemTitle\":\"饼干\",\"ordinaryPrice\":\"6.00\",\"promotionPrice\":\"4.80\",\"picUrl\":\"https://img.example.invalid/m3.png\"}]}}]}}");
        Fragment tab = homeTab();
        waitFor(() -> tab.getView().findViewById(R.id.ll_container) != null);
        ViewGroup goods = row(tab, R.id.ll_container);
        assertNotNull("membership goods row not laid out", goods);
        // One child per promotion item.
        assertEquals(3, goods.getChildCount());
        for (int i = 0; i < goods.getChildCount(); i++) {
            assertTrue("good " + i + " not laid out", goods.getChildAt(i).getHeight() > 0);
        }
        assertTrue("member price not shown", shows(goods, "3.20") && shows(goods, "矿泉水"));
        // Clicks the middle good; the items carry no link of their own, so the page expected is
        // the promotion's jumpUrl.
        goods.getChildAt(1).performClick();
        assertTrue("the members' page did not open", opened("https://campus.example.invalid/members"));
    }

    @Test
    public void draggingTheGoodsUpScrollsTheHomeListFirst() throws Exception {
        answers(gateway.getRoot());
        Fragment tab = homeTab();
        waitFor(() -> shows(tab.getView(), "笔记本 A5"));
        RecyclerView home = tab.getView().findViewById(R.id.rv_main);
        RecyclerView goods = row(tab, R.id.rv_commodity);
        assertNotNull("goods list not laid out", goods);
        // Scrolls the home list 100 pixels toward its top so it has room to move down when it
        // takes the drag.
        home.scrollBy(0, -100);
        step();
        // The offset before the drag, which the home list must move past.
        int before = home.computeVerticalScrollOffset();
        // startNestedScroll returns true only if an ancestor accepted the vertical nested scroll.
        assertTrue("the goods list found no nested scroll parent", goods.startNestedScroll(View.SCROLL_AXIS_VERTICAL));
        int[] consumed = new int[2];
        // Offers a 30-pixel drag along positive y to the parents before the goods list scrolls;
        // consumed[1] receives the part they took.
        goods.dispatchNestedPreScroll(0, 30, consumed, null);
        goods.stopNestedScroll();
        // All 30 pixels taken means the home list scrolled first and left nothing for the goods
        // list.
        assertEquals("the home list did not take the drag", 30, consumed[1]);
        assertTrue("the home list did not scroll", home.computeVerticalScrollOffset() > before);
    }

    @Test
    public void scanIconOpensTheScanner() throws Exception {
        answers(gateway.getRoot());
        View root = homeTab().getView();
        // The scan icon is looked up directly in the tab's view rather than through row.
        View scan = root.findViewById(R.id.iv_top_scan);
        waitFor(() -> scan.getHeight() > 0);
        assertTrue("scan icon not laid out", scan.isShown() && scan.getHeight() > 0);
        scan.performClick();
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the scan icon opened nothing", next);
        // The started intent's component names the activity that was launched.
        assertEquals(ToolsCaptureActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The ads' start with an in-list operate ad of a resource at each of these places (its picture and link named after it). */
    private void inListAd(int... locations) throws Exception {
        // The recall answer read next is the file found under the gateway root after
        // AdTestSupport.start.
        AdTestSupport.start(gateway.getRoot());
        File recall = new File(gateway.getRoot(), "mtop.tmall.campus.guide.delivering.recall.general.data.query.json");
        JSONObject answer = new JSONObject(read(recall));
        // One plan for node inlist; each location adds a resources entry whose picture and route
        // end in that location, so a click can be traced to its slot; inListAd(1, 3) adds entries
        // for 1 and 3.
        JSONObject plan = new JSONObject("{\"node\":\"inlist\",\"type\":\"custom\",\"isCarousel\":\"false\",\"isShowAdTag\":\"true\"}");
        for (int at : locations) {
            // JSONObject.append puts the value into an array under resources, creating that array
            // on the first call.
            plan.append("resources", new JSONObject().put("url", AdTestSupport.host() + "/ad/inlist-" + at + ".png")
                    .put("type", "image").put("route", "https://campus.example.invalid/inlist/" + at).put("location", at));
        }
        // The plan goes in as a new frame at the end of the existing resourceFrameList, keeping
        // the frames already there.
        answer.getJSONObject("data").getJSONArray("resourceFrameList").put(new JSONObject().put("resourceFrameId", "inlist-1").put("planData", plan));
        Files.write(recall.toPath(), answer.toString().getBytes(StandardCharsets.UTF_8));
        // runBlocking waits for the ad manager's fetch to finish, so the ad data is loaded before
        // any home tab is created.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> AdManager.INSTANCE.getAdResourceData(cont));
    }

    @Test
    public void inListOperateAndNetworkAdsFillTheirCells() throws Exception {
        // An in-list operate ad at the feed's first place and the network ad (Taku) at its second.
        ConfigKV.INSTANCE.putString("ubix_feed_ad_location", "2");
        inListAd(0);
        // Ready once exactly one cell holds an ATNativeAdView first and exactly one other cell
        // holds a shown image.
        List<ViewGroup> cells = adCellsOnceShown(cs -> cs.stream().filter(c -> c.getChildAt(0) instanceof ATNativeAdView).count() == 1
                && cs.stream().filter(c -> !(c.getChildAt(0) instanceof ATNativeAdView) && firstImage(c) != null).count() == 1);
        assertEquals("an operate and a network ad cell", 2, cells.size());
        for (ViewGroup cell : cells) {
            View ad = cell.getChildAt(0) instanceof ATNativeAdView ? cell.getChildAt(0) : firstImage(cell);
            // Width and height are compared as one string, so a mismatch reports both sizes.
            assertEquals("the ad fills its cell", cell.getWidth() + "x" + cell.getHeight(), ad.getWidth() + "x" + ad.getHeight());
        }
    }

    @Test
    public void eachInListOperateSlotShowsTheResourceAtItsLocation() throws Exception {
        inListAd(1, 3);
        // four goods on the feed's first page, so that its place 3 is there
        File home = new File(gateway.getRoot(), PAGE + ".json");
        JSONObject answer = new JSONObject(read(home));
        JSONArray goods = answer.getJSONObject("data").getJSONObject("resultValue").getJSONObject("data").getJSONObject("item-recommend")
                .getJSONObject("item-recommend").getJSONArray("data").getJSONObject(0).getJSONObject("appItemRecommendRecallResDTO")
                .getJSONArray("itemRecommendRecallDTOList");
        // Copies of the first two goods are appended to the end of the list.
        goods.put(goods.get(0)).put(goods.get(1));
        Files.write(home.toPath(), answer.toString().getBytes(StandardCharsets.UTF_8));
        // Ready once exactly two ad cells each show an image.
        List<ViewGroup> cells = adCellsOnceShown(cs -> cs.size() == 2 && firstImage(cs.get(0)) != null && firstImage(cs.get(1)) != null);
        assertEquals("the slots at places 1 and 3", 2, cells.size());
        settle(); // the pictures ignore taps in their first half second
        for (int i = 0; i < 2; i++) {
            firstImage(cells.get(i)).performClick();
            // Through 2 * i + 1, i = 0 checks slot 1 and i = 1 checks slot 3, the locations passed
            // to inListAd.
            assertTrue("slot " + (2 * i + 1) + " shows another resource", opened("https://campus.example.invalid/inlist/" + (2 * i + 1)));
        }
    }

    /** The home tab's shown, laid-out ad cells, once they are as ready says. */
    private List<ViewGroup> adCellsOnceShown(Predicate<List<ViewGroup>> ready) throws Exception {
        // Each call hosts a new home tab, so the page and ad answers must be written before it.
        View root = homeTab().getView();
        List<ViewGroup> cells = new ArrayList<>();
        waitFor(() -> {
            // Cleared on each poll so the list holds only what the latest pass found; the caller
            // gets the list from the last pass, which met ready if waitFor ended on success.
            cells.clear();
            adCells(root, cells);
            return ready.test(cells);
        });
        return cells;
    }

    /** The shown, laid-out ad cells of the goods list under v. */
    private static void adCells(View v, List<ViewGroup> out) {
        // Checks v before its children and collects every match in tree order; the children of a
        // matching cell are searched too.
        if (v.getId() == R.id.cl_ad_container && v.isShown() && v.getHeight() > 0) out.add((ViewGroup) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) adCells(((ViewGroup) v).getChildAt(i), out);
    }
}
