/*
 * Two checks of commodity search. The first routes to /search/commodity, types a keyword and waits
 * for the served good to appear laid out in the result list. The second checks the list footer's
 * "no more data" label against paging load states. The first copies only the FixResPageRecommend
 * answer into the gateway folder before start(), so the router and network exist when the route
 * opens; the request log then shows that the keyword was sent. The second builds a footer holder
 * directly against a two-column staggered RecyclerView.
 */
package com.tmall.campus.home.commodity.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.paging.LoadState;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.home.commodity.adapter.LoadMoreAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Commodity search (/search/commodity): a typed word is sent as the search keyword and the answer's goods are listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommoditySearchTest extends HomeTestSupport {
    private static final String API = "mtop.tmall.kangaroo.core.service.route.FixResPageRecommend";

    @Test
    public void searchedWordListsTheServedGoods() throws Exception {
        // Only this one answer is copied, and before start(), so the client finds it on its first
        // call.
        answers(gateway.getRoot(), "../stubs/data/mtop", API);
        start();
        Intent intent = open("/search/commodity");
        assertEquals(CommoditySearchActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the routed intent, so any extras the route set reach the activity.
        Activity activity = Robolectric.buildActivity(CommoditySearchActivity.class, intent).setup().get();

        EditText input = activity.findViewById(com.tmall.campus.ui.R.id.et_search);
        input.setText("笔记本");
        // Starts the search the way the keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View list = activity.findViewById(com.tmall.campus.home.R.id.rv_commodity);
        // waitFor times out silently, so the next line is what fails the test.
        waitFor(() -> shows(list, "笔记本 A5"));
        assertTrue("the served good is not listed", shows(list, "笔记本 A5"));
        // A row can be found before layout gives it a height, so a second wait runs until the row
        // is measured.
        waitFor(() -> find(list, "笔记本 A5").getHeight() > 0);
        assertTrue("the good's row is not laid out", list.getHeight() > 0 && find(list, "笔记本 A5").getHeight() > 0);
        String log = requests(gateway.getRoot());
        // The log must hold both the API and the typed word, showing that the word went out in the
        // request.
        assertTrue(log, log.contains(API) && log.contains("笔记本"));
    }

    @Test
    public void footerSaysNoMoreGoodsOnlyAtTheEnd() {
        start();
        RecyclerView list = new RecyclerView(page());
        list.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        // Only a footer holder is needed, so the adapter gets null and viewType 0.
        LoadMoreAdapter.LoadingViewHolder footer = new LoadMoreAdapter(null).onCreateViewHolder(list, 0);
        View noMore = footer.itemView.findViewById(com.tmall.campus.home.R.id.tv_no_more_data);
        // NotLoading(false) means the end of paging is not reached and more pages may follow, so
        // the label must not be visible; gone or invisible both pass.
        footer.updateLoadState(new LoadState.NotLoading(false));
        assertFalse("no more goods said while more pages follow", noMore.getVisibility() == View.VISIBLE);
        // NotLoading(true) marks the end, so the label must now be visible.
        footer.updateLoadState(new LoadState.NotLoading(true));
        assertEquals(View.VISIBLE, noMore.getVisibility());
    }
}
