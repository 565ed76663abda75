/*
 * Robolectric test for the hot topics list. It opens the "/community/hotTopic" route, waits for
 * the stubbed topics to show and taps one row. It then checks that the started intent targets
 * TopicDetailActivity with that row's topic id.
 */
package com.tmall.campus.community.topic.hot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.community.topic.detail.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hot topics (/community/hotTopic, stubs/data/mtop/...post.topic.more.get.json): each topic a row; a tap opens the topic. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotTopicTest extends HomeTestSupport {
    @Test
    public void theTopicsAreListedAndATapOpensOne() throws Exception {
        Application app = CommunityTestSupport.start(gateway.getRoot());
        Activity topics = CommunityTestSupport.show(CommunityTestSupport.open("/community/hotTopic"));
        View root = topics.getWindow().getDecorView();
        // Waits on one stubbed title as a sign that the list has loaded, then finds another row's
        // title.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(root, "期末复习搭子"));
        View row = CommunityTestSupport.find(root, "周末去哪儿");
        // The title is a view inside the row, so the loop climbs to the RecyclerView's direct
        // child, the row that takes the tap.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        assertTrue("the topic's row gets no room", CommunityTestSupport.laidOut(row));
        row.performClick();
        CommunityTestSupport.settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the topic did not open", started);
        assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
        // The tapped row, "周末去哪儿", must hand on its topic id t1001 as the "topicId" extra.
        assertEquals("t1001", started.getStringExtra("topicId"));
    }
}
