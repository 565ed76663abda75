package com.tmall.campus.community.topic.detail;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.community.R;
import com.tmall.common.community.FindPartnerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Pair;

import static org.junit.Assert.assertTrue;

/**
 * A topic (/topic/detail, stubs/data/mtop/...post.topic.detail.get.json): its header, and under it the pager with the
 * topic's posts, each laid out; a like tapped on a post reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicDetailTest extends HomeTestSupport {
    @Test
    public void theTopicShowsItsHeaderAndPostsAndALikeReachesTheBackend() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.signIn();
        Activity topic = CommunityTestSupport.show(CommunityTestSupport.open("/topic/detail", new Pair<>("topicId", "t2001")));
        View root = topic.getWindow().getDecorView();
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
        assertTrue(log, log.substring(log.indexOf("mtop.tmall.campus.content.post.praise")).contains("890001"));
    }
}
