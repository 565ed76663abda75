/*
 * Robolectric tests for the topic detail screen, opened through the "/topic/detail" route with
 * topic t2001 against the stubbed backend in the gateway folder. One test waits for a stubbed post
 * title and checks that the header, pager, post card and like button have room. It then taps the
 * like and finds the praise request in the request log. The other test builds the activity through
 * a controller, posts a publish result tagged with the same topic, runs a pause and resume, and
 * counts the new post in the fragment's adapter. tearDown resets the two shared singletons the
 * second test sets.
 */
package com.tmall.campus.community.topic.detail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.tmall.campus.baseapi.eventbus.LiveEventBus;
import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.post.bean.PostRequest;
import com.tmall.campus.community.post.bean.PublishResultEvent;
import com.tmall.campus.community.publish.AsyncPublishHelper;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.community.R;
import com.tmall.common.community.FindPartnerView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A topic (/topic/detail, stubs/data/mtop/...post.topic.detail.get.json): its header, and under it the pager with the
 * topic's posts, each laid out; a like tapped on a post reaches the backend. A post just published in the topic goes
 * in its list once, also through a pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicDetailTest extends HomeTestSupport {
    @After
    public void tearDown() {
        // Both the sticky event and the review request live on process-wide singletons, so they
        // are cleared here to keep a later test from starting with them.
        LiveEventBus.INSTANCE.clearSticky(PublishResultEvent.class);
        AsyncPublishHelper.INSTANCE.setRecentReviewRequest(null);
    }

    @Test
    public void theTopicShowsItsHeaderAndPostsAndALikeReachesTheBackend() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.signIn();
        Activity topic = CommunityTestSupport.show(CommunityTestSupport.open("/topic/detail", new Pair<>("topicId", "t2001")));
        View root = topic.getWindow().getDecorView();
        // The stubbed post title appears only once the topic answer has loaded, so the layout
        // checks wait for it.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(root, "《晴天》清唱一段，求投票！"));
        assertTrue(CommunityTestSupport.shows(root, "唱出你的声音，为喜欢的选手投票"));
        assertTrue("the pager gets no room", CommunityTestSupport.laidOut(topic.findViewById(R.id.view_pager)));
        FindPartnerView card = CommunityTestSupport.holder(CommunityTestSupport.find(root, "《晴天》清唱一段，求投票！"), FindPartnerView.class);
        assertTrue("the post's card gets no room", CommunityTestSupport.laidOut(card));
        View like = card.findViewById(R.id.cl_like);
        assertTrue("the like button gets no room", CommunityTestSupport.laidOut(like));
        like.performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.post.praise"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        // The praise request, read from its first entry on, must carry the stubbed post id 890001.
        assertTrue(log, log.substring(log.indexOf("mtop.tmall.campus.content.post.praise")).contains("890001"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPostPublishedInTheTopicIsInsertedOnceThroughAPauseAndResume() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        Intent intent = CommunityTestSupport.open("/topic/detail", new Pair<>("topicId", "t2001"));
        // A controller, rather than show, keeps lifecycle control, so the test can pause and
        // resume the same instance; the activity class is taken from the routed intent.
        ActivityController<AppCompatActivity> topic = Robolectric.buildActivity((Class<AppCompatActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        View root = topic.get().getWindow().getDecorView();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(root, "《晴天》清唱一段，求投票！"));
        TopicDetailPostFragment posts = CommunityTestSupport.resumed(topic.get().getSupportFragmentManager(), TopicDetailPostFragment.class);
        // Puts a pending request in place before the publish result arrives, as the publish flow
        // would leave one.
        AsyncPublishHelper.INSTANCE.setRecentReviewRequest(new PostRequest());
        // The result's topic tag t2001 matches the open topic, so this post belongs in the
        // fragment's list.
        CommunityTestSupport.published("{\"id\":\"990001\",\"content\":\"刚发布的帖子\",\"topicTags\":[{\"topicId\":\"t2001\"}]}");
        CommunityTestSupport.settle();
        // The resume must not add the post a second time; the count below expects exactly one
        // entry for 990001.
        topic.pause().resume();
        CommunityTestSupport.settle();
        assertEquals(1, CommunityTestSupport.count(posts.getPostAdapter(), "990001"));
    }
}
