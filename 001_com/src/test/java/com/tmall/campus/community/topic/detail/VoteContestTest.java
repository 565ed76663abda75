/*
 * Robolectric tests for the vote contest. One test calls VotePostViewModel.voteForPost directly,
 * blocking on the suspend call with runBlocking. The others open the "/votetopic/detail" route
 * through openContest and tap on the laid-out screens. Each test calls CommunityTestSupport.start
 * with a fresh temporary folder, and the checks read the request log kept in it. Taps that open
 * another screen are caught as the application's next started intent and launched with show.
 * tearDown clears the mtop.responses.dir system property so that no test inherits another's
 * setting.
 */
package com.tmall.campus.community.topic.detail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vote contest: a vote for a contestant's post sends the vote and option ids and hands on the tickets left; a post
 * without an option sends nothing. The contest's page (/votetopic/detail, stubs/data/mtop/...post.topic.detail.get.json)
 * lays out its contestants, whose vote button votes; its search (/post/search) finds by keyword; a contestant's picture
 * opens the picture viewer, whose like reaches the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoteContestTest {
    /**
     * A new folder per test, so each request log starts empty.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void aVoteSendsTheOptionAndUpdatesTheTicketsLeft() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.signIn();
        VotePostViewModel contest = new VotePostViewModel();
        // Java calls the suspend function by passing runBlocking's continuation as the last
        // argument. An empty option id must end without a vote request, as the next line checks.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> contest.voteForPost("880001", "9001", "", next));
        assertFalse(CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.topic.act.vote"));

        // With option "3" the call goes through and the result pair is filled: first the post id,
        // then the vote answer with the tickets left, read back as "2".
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> contest.voteForPost("880001", "9001", "3", next));
        CommunityTestSupport.idleUntil(() -> contest.getVoteResult().getValue() != null);
        assertEquals("880001", contest.getVoteResult().getValue().getFirst());
        assertEquals("2", contest.getVoteResult().getValue().getSecond().getCycleTicketLeft());
        String log = CommunityTestSupport.requests(gateway.getRoot());
        String vote = log.substring(log.indexOf("mtop.tmall.campus.content.topic.act.vote"));
        // The option id is sent as a quoted string, so "\"3\"" matches it and not a bare digit
        // elsewhere.
        assertTrue(vote, vote.contains("9001") && vote.contains("\"3\""));
    }

    @Test
    public void theContestPageListsItsContestantsAndSearchesThem() throws Exception {
        Activity contest = openContest();
        View root = contest.getWindow().getDecorView();
        // The card holding the stubbed title is looked up as a VotePostView, so its own vote
        // button can be found.
        VotePostView card = CommunityTestSupport.holder(CommunityTestSupport.find(root, "《晴天》清唱一段，求投票！"), VotePostView.class);
        assertTrue("the contestant's card gets no room", CommunityTestSupport.laidOut(card));
        assertTrue("the pager gets no room", CommunityTestSupport.laidOut(contest.findViewById(R.id.view_pager)));
        View vote = card.findViewById(R.id.tv_button);
        assertTrue("the vote button gets no room", CommunityTestSupport.laidOut(vote));
        vote.performClick();
        // The trailing tab matches the API name only where the log follows it with a tab, so a
        // longer name starting with the same text does not count.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.topic.act.vote\t"));

        // Lets the vote's work finish before the search tap.
        CommunityTestSupport.settle();
        View search = contest.findViewById(R.id.iv_search);
        assertTrue("the search button gets no room", CommunityTestSupport.laidOut(search));
        search.performClick();
        CommunityTestSupport.settle();
        // The search screen is started through the application context, so the application's
        // shadow holds its intent.
        Intent started = shadowOf(contest.getApplication()).getNextStartedActivity();
        assertNotNull("the search did not open", started);
        Activity page = CommunityTestSupport.show(started);
        ((EditText) page.findViewById(R.id.et_search)).setText("晴天");
        CommunityTestSupport.settle();
        View go = page.findViewById(R.id.tv_search);
        assertTrue("the search button has no room", CommunityTestSupport.laidOut(go));
        go.performClick();
        View results = page.getWindow().getDecorView();
        // The result list must show the same contestant, found by the keyword.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(results, "《晴天》清唱一段，求投票！"));
        assertTrue(CommunityTestSupport.laidOut(CommunityTestSupport.holder(CommunityTestSupport.find(results, "《晴天》清唱一段，求投票！"), VotePostView.class)));
        // The keyword itself has to appear in a logged request.
        assertTrue(CommunityTestSupport.requests(gateway.getRoot()).contains("晴天"));
    }

    @Test
    public void aContestantsPictureOpensTheViewerWhoseLikeReachesTheBackend() throws Exception {
        Activity contest = openContest();
        View root = contest.getWindow().getDecorView();
        VotePostView card = CommunityTestSupport.holder(CommunityTestSupport.find(root, "《晴天》清唱一段，求投票！"), VotePostView.class);
        View cover = card.findViewById(R.id.iv_cover);
        assertTrue("the picture gets no room", CommunityTestSupport.laidOut(cover));
        // Tapping the picture starts the viewer, which is caught the same way as the search
        // screen.
        cover.performClick();
        CommunityTestSupport.settle();
        Intent started = shadowOf(contest.getApplication()).getNextStartedActivity();
        assertNotNull("the viewer did not open", started);
        Activity viewer = CommunityTestSupport.show(started);
        CommunityTestSupport.settle();
        assertTrue("the picture gets no room", CommunityTestSupport.laidOut(viewer.findViewById(R.id.magical)));
        View like = viewer.findViewById(R.id.ll_like);
        assertTrue("the like button gets no room", CommunityTestSupport.laidOut(like));
        like.performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.post.praise"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        // The viewer's like sends the praise request with post id 890001.
        assertTrue(log, log.substring(log.indexOf("mtop.tmall.campus.content.post.praise")).contains("890001"));
    }

    /** Signs in and opens the contest of the shipped answer as the app does, once its contestants show. */
    private Activity openContest() throws Exception {
        // Shared setup for the page tests: starts the stub backend in this test's folder and signs
        // in before the route opens.
        CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.signIn();
        Activity contest = CommunityTestSupport.show(CommunityTestSupport.open("/votetopic/detail", new Pair<>("topicId", "t2001")));
        // Returns only after the stubbed contestant title is on screen, so callers can look up its
        // card at once.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(contest.getWindow().getDecorView(), "《晴天》清唱一段，求投票！"));
        return contest;
    }
}
