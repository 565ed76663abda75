package com.tmall.campus.community.topic.detail;

import android.app.Application;

import com.tmall.campus.community.CommunityJobs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The vote contest: a vote for a contestant's post sends the vote and option ids and hands on the tickets left; a post without an option sends nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoteContestTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void aVoteSendsTheOptionAndUpdatesTheTicketsLeft() throws Exception {
        CommunityJobs.start(gateway.getRoot());
        CommunityJobs.signIn();
        VotePostViewModel contest = new VotePostViewModel();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> contest.voteForPost("880001", "9001", "", next));
        assertFalse(CommunityJobs.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.topic.act.vote"));

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> contest.voteForPost("880001", "9001", "3", next));
        CommunityJobs.idleUntil(() -> contest.getVoteResult().getValue() != null);
        assertEquals("880001", contest.getVoteResult().getValue().getFirst());
        assertEquals("2", contest.getVoteResult().getValue().getSecond().getCycleTicketLeft());
        String log = CommunityJobs.requests(gateway.getRoot());
        String vote = log.substring(log.indexOf("mtop.tmall.campus.content.topic.act.vote"));
        assertTrue(vote, vote.contains("9001") && vote.contains("\"3\""));
    }
}
