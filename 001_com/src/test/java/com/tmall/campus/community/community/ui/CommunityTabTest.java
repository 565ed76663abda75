/*
 * Hosts the community fragment in a plain screen and drives it through backend answer files and
 * the request log. The first test signs in a student, waits for feed text, clicks one card's like
 * button and another card's comment button, types into the comment dialog and checks each request
 * in the log. The second test waits for the feed to settle, sends published-post events and lowers
 * then raises the fragment's max lifecycle, checking that each post id appears once in the
 * adapter. tearDown clears the responses property, the sticky publish event and the helper's
 * pending review request so no state reaches the next test.
 */
package com.tmall.campus.community.community.ui;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.tmall.campus.baseapi.eventbus.LiveEventBus;
import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.R;
import com.tmall.campus.community.post.bean.PostRequest;
import com.tmall.campus.community.post.bean.PublishResultEvent;
import com.tmall.campus.community.publish.AsyncPublishHelper;
import com.tmall.common.community.FindPartnerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The community tab lists the posts of the feed API's answer (stubs/data/mtop/...post.tab.get.json), each card laid
 * out; a like tapped on a card reaches the backend; a comment on a post without comments is written in the comment
 * input, which sends it. A post just published goes in the feed once, also through a pause and resume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityTabTest {
    /**
     * A fresh folder per test: start copies the backend answers into it, and its requests log
     * holds only what this test sent.
     */
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
        LiveEventBus.INSTANCE.clearSticky(PublishResultEvent.class);
        AsyncPublishHelper.INSTANCE.setRecentReviewRequest(null);
    }

    @Test
    public void theTabListsTheFeedsPostsWhoseLikeAndCommentReachTheBackend() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.student(gateway.getRoot(), "authSuccess");
        CommunityTestSupport.signIn();
        AppCompatActivity host = CommunityTestSupport.host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        // Waiting on visible text rather than on the request proves the answer reached the screen,
        // not just the network.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(root, "周六早上一起去西湖边晨跑"));
        assertTrue(CommunityTestSupport.shows(root, "图书馆三楼靠窗的位置"));
        assertTrue(CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.post.tab.get"));

        // find gives the text view of the post content; holder climbs from it to the card that
        // owns it, so the like button clicked belongs to that post and not to another card.
        FindPartnerView card = CommunityTestSupport.holder(CommunityTestSupport.find(root, "周六早上一起去西湖边晨跑，有人吗？"), FindPartnerView.class);
        assertTrue("the post's card gets no room", CommunityTestSupport.laidOut(card));
        View like = card.findViewById(R.id.cl_like);
        assertTrue("the like button gets no room", CommunityTestSupport.laidOut(like));
        like.performClick();
        // idleUntil fails on timeout if the praise call never appears, so the click is checked
        // through the log rather than the UI.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.post.praise"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        // Cut at the first praise entry, so the id 880001 has to appear at or after that request,
        // tying the id to it.
        String praise = log.substring(log.indexOf("mtop.tmall.campus.content.post.praise"));
        assertTrue(praise, praise.contains("880001"));

        CommunityTestSupport.settle();
        FindPartnerView quiet = CommunityTestSupport.holder(CommunityTestSupport.find(root, "图书馆三楼靠窗的位置下午有阳光，推荐给期末复习的同学。"), FindPartnerView.class);
        View comment = quiet.findViewById(R.id.cl_comment);
        assertTrue("the comment button gets no room", CommunityTestSupport.laidOut(comment));
        comment.performClick();
        // The comment input lives in a dialog, so it is reached through shown, polling until a
        // showing dialog contains it.
        CommunityTestSupport.idleUntil(() -> shown(R.id.message_ed) != null);
        View input = shown(R.id.message_ed);
        assertTrue("the comment input gets no room", CommunityTestSupport.laidOut(input));
        ((EditText) input).setText("我也常去，三楼最安静");
        CommunityTestSupport.settle();
        View send = shown(R.id.send_tv);
        assertTrue("the send button gets no room", CommunityTestSupport.laidOut(send));
        send.performClick();
        // The tab after the api name means only the comment api itself matches, not longer api
        // names that begin with the same text.
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.comment\t"));
        log = CommunityTestSupport.requests(gateway.getRoot());
        assertTrue(log, log.contains("我也常去，三楼最安静"));
    }

    @Test
    public void aPublishedPostIsInsertedOnceThroughAPauseAndResume() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        AppCompatActivity host = CommunityTestSupport.host();
        CommunityFragment community = new CommunityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, community).commitNow();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(host.getWindow().getDecorView(), "周六早上一起去西湖边晨跑"));
        // resumed searches the child fragment managers depth-first, so the feed is found even when
        // it sits under nested fragments.
        LBSPostFragment feed = CommunityTestSupport.resumed(community.getChildFragmentManager(), LBSPostFragment.class);
        // Waits until the start's first-page loads stop replacing the rows, so a late load cannot
        // swap the list that is counted below.
        settled(feed);
        // tearDown resets this pending review request, so it does not carry over into other tests.
        AsyncPublishHelper.INSTANCE.setRecentReviewRequest(new PostRequest());
        // published sends the event as sticky, so it is still held when the fragment resumes; the
        // count below checks the post went in once, not twice.
        CommunityTestSupport.published("{\"id\":\"990001\",\"content\":\"刚发布的帖子\"}");
        CommunityTestSupport.settle();
        // the screen pauses and resumes with the post still pending review
        FragmentManager fm = host.getSupportFragmentManager();
        // Capping at STARTED pauses the fragment and its children, and raising to RESUMED resumes
        // them: the pause and resume the count is checked across.
        fm.beginTransaction().setMaxLifecycle(community, Lifecycle.State.STARTED).commitNow();
        fm.beginTransaction().setMaxLifecycle(community, Lifecycle.State.RESUMED).commitNow();
        CommunityTestSupport.settle();
        assertTrue(feed.isResumed());
        assertEquals(1, CommunityTestSupport.count(feed.getPostAdapter(), "990001"));
        // a post published after the resume still goes in, once
        CommunityTestSupport.published("{\"id\":\"990002\",\"content\":\"又发布的帖子\"}");
        CommunityTestSupport.settle();
        assertEquals(1, CommunityTestSupport.count(feed.getPostAdapter(), "990002"));
    }

    /** Lets the start's first-page loads (sign-in and campus refreshes among them) land: steps until the rows stay for a second. */
    private static void settled(LBSPostFragment feed) throws InterruptedException {
        // The last list object seen; the comparison is by reference, so only a new list object
        // counts as a change, not an edit to the same list.
        Object rows = null;
        // quietSince resets on each change, so the loop ends only after a full second with the
        // same list; a change seen at 400 ms keeps it running until at least 1400 ms.
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 1000; ) {
            CommunityTestSupport.settle();
            Thread.sleep(50);
            if (feed.getPostAdapter().getItems() != rows) {
                rows = feed.getPostAdapter().getItems();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** The view with the id in a dialog that is shown, or null. */
    private static View shown(int id) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that were shown but are now closed are skipped, so a view from a dismissed
            // dialog is never returned.
            View field = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (field != null) {
                return field;
            }
        }
        return null;
    }
}
