/*
 * Runs the DX start job, then drives two reset abilities through AKAbilityEngine. Their runtime
 * context holds a widget tree with a tab header and a view pager, each found by user id. A
 * successful reset returns a finished result and empties that widget's hasSelectedMap. Asking the
 * tab-header ability for the pager's id gives an error result with code 30009. The second test
 * calls JumpH5 directly and reads the started intent. A post jump carries the URL as data, an
 * isPostUrl flag and the parameters, URI-encoded as JSON, in postdata. A get jump carries no flag.
 */
package com.taobao.android.tbabilitykit.dx;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKAbilityEngine;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityFinishedResult;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.eventchain.DXUIAbilityRuntimeContext;
import com.taobao.android.dinamicx.widget.DXTabHeaderLayoutWidgetNode;
import com.taobao.android.dinamicx.widget.DXViewPager;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.tbabilitykit.dx.tabheader.TabHeaderResetFirstInitMapAbility;
import com.taobao.android.tbabilitykit.dx.viewpager.DXViewPagerResetFirstInitMapAbility;
import com.tmall.campus.dx.base.DxInitJob;
import com.tmall.campus.home.HomeTestSupport;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TB AbilityKit abilities that the DX start registers (a card's event chain resets the first-selection maps of its widgets), and the open-URL ability's H5 jumper over the Nav service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TBAbilitiesTest extends HomeTestSupport {

    @Test
    public void cardEventChainResetsTabHeaderAndPagerAndRejectsAWrongTarget() {
        Application app = start();
        // Run before the engine is used so the ability keys below resolve to the reset abilities.
        new DxInitJob().run();

        DXWidgetNode root = new DXWidgetNode();
        DXTabHeaderLayoutWidgetNode header = new DXTabHeaderLayoutWidgetNode();
        header.setUserId("tabs");
        // Seeded entries (index 0 on the header, 2 on the pager) give the reset something to
        // clear; a non-empty map after the calls means the widget was not reset.
        header.hasSelectedMap.put(0, true);
        DXViewPager pager = new DXViewPager();
        pager.setUserId("pages");
        pager.hasSelectedMap.put(2, true);
        root.addChild(header);
        root.addChild(pager);
        DXRuntimeContext card = new DXRuntimeContext(app, null, null);
        card.setWidgetNode(root);
        // The chain wraps this card, whose root holds both widgets, so the abilities can find them
        // by user id.
        DXUIAbilityRuntimeContext chain = new DXUIAbilityRuntimeContext(card);
        AKAbilityEngine engine = new AKAbilityEngine();

        // Each call passes its target id under the key that ability reads: tabHeaderUserId for the
        // header, viewPagerUserId for the pager.
        AKAbilityExecuteResult tab = engine.executeAbility(TabHeaderResetFirstInitMapAbility.TABHEADERRESETFIRSTINITMAP,
                data("tabHeaderUserId", "tabs"), chain, null);
        AKAbilityExecuteResult page = engine.executeAbility(DXViewPagerResetFirstInitMapAbility.RESETFIRSTINITMAP,
                data("viewPagerUserId", "pages"), chain, null);
        assertTrue(tab instanceof AKAbilityFinishedResult);
        assertTrue(page instanceof AKAbilityFinishedResult);
        assertTrue(header.hasSelectedMap.isEmpty() && pager.hasSelectedMap.isEmpty());

        // "pages" is the pager's id, not a tab header's, so looking up a tab header with it fails.
        AKAbilityExecuteResult wrong = engine.executeAbility(TabHeaderResetFirstInitMapAbility.TABHEADERRESETFIRSTINITMAP,
                data("tabHeaderUserId", "pages"), chain, null);
        // The cast holds only for an error result; a finished result here would fail the test with
        // a ClassCastException.
        assertEquals(30009, ((AKAbilityErrorResult) wrong).getResult().getCode());
        assertEquals("查找tabheader出错", ((AKAbilityErrorResult) wrong).getResult().getMsg());
    }

    @Test
    public void h5JumperOpensThePageThroughNavWithPostData() {
        Application app = HomeTestSupport.app();
        JSONObject params = new JSONObject();
        params.put("q", "1");
        // The method argument "post" is what turns on the post extras checked below; params
        // becomes the posted body.
        new com.taobao.android.tbabilitykit.openurl.JumpH5().jumpNextPage(app, "https://m.example.com/form", params, "post", null);
        android.content.Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals("https://m.example.com/form", post.getDataString());
        assertTrue(post.getBooleanExtra("isPostUrl", false));
        // postdata is compared after URI-decoding and JSON parsing, so key order and escaping in
        // the raw extra don't affect the check.
        assertEquals(params, com.alibaba.fastjson.JSON.parseObject(android.net.Uri.decode(post.getStringExtra("postdata"))));

        new com.taobao.android.tbabilitykit.openurl.JumpH5().jumpNextPage(app, "https://m.example.com/list", null, "get", null);
        android.content.Intent get = shadowOf(app).getNextStartedActivity();
        assertEquals("https://m.example.com/list", get.getDataString());
        // A get jump without params sets no isPostUrl extra at all, not even false.
        assertTrue(!get.hasExtra("isPostUrl"));
    }

    /**
     * Wraps one key/value pair as an ability's input parameters.
     */
    private static AKBaseAbilityData data(String key, String value) {
        JSONObject params = new JSONObject();
        params.put(key, value);
        return new AKBaseAbilityData(params);
    }
}
