package com.tmall.campus.community.community.ui;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.community.CommunityTestSupport;
import com.tmall.campus.community.R;
import com.tmall.common.community.FindPartnerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/**
 * The community tab lists the posts of the feed API's answer (stubs/data/mtop/...post.tab.get.json), each card laid
 * out; a like tapped on a card reaches the backend; a comment on a post without comments is written in the comment
 * input, which sends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityTabTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    @Test
    public void theTabListsTheFeedsPostsWhoseLikeAndCommentReachTheBackend() throws Exception {
        CommunityTestSupport.start(gateway.getRoot());
        CommunityTestSupport.student(gateway.getRoot(), "authSuccess");
        CommunityTestSupport.signIn();
        AppCompatActivity host = CommunityTestSupport.host();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CommunityFragment()).commitNow();
        View root = host.getWindow().getDecorView();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.shows(root, "周六早上一起去西湖边晨跑"));
        assertTrue(CommunityTestSupport.shows(root, "图书馆三楼靠窗的位置"));
        assertTrue(CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.post.tab.get"));

        FindPartnerView card = CommunityTestSupport.holder(CommunityTestSupport.find(root, "周六早上一起去西湖边晨跑，有人吗？"), FindPartnerView.class);
        assertTrue("the post's card gets no room", CommunityTestSupport.laidOut(card));
        View like = card.findViewById(R.id.cl_like);
        assertTrue("the like button gets no room", CommunityTestSupport.laidOut(like));
        like.performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.post.praise"));
        String log = CommunityTestSupport.requests(gateway.getRoot());
        String praise = log.substring(log.indexOf("mtop.tmall.campus.content.post.praise"));
        assertTrue(praise, praise.contains("880001"));

        CommunityTestSupport.settle();
        FindPartnerView quiet = CommunityTestSupport.holder(CommunityTestSupport.find(root, "图书馆三楼靠窗的位置下午有阳光，推荐给期末复习的同学。"), FindPartnerView.class);
        View comment = quiet.findViewById(R.id.cl_comment);
        assertTrue("the comment button gets no room", CommunityTestSupport.laidOut(comment));
        comment.performClick();
        CommunityTestSupport.idleUntil(() -> shown(R.id.message_ed) != null);
        View input = shown(R.id.message_ed);
        assertTrue("the comment input gets no room", CommunityTestSupport.laidOut(input));
        ((EditText) input).setText("我也常去，三楼最安静");
        CommunityTestSupport.settle();
        View send = shown(R.id.send_tv);
        assertTrue("the send button gets no room", CommunityTestSupport.laidOut(send));
        send.performClick();
        CommunityTestSupport.idleUntil(() -> CommunityTestSupport.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.comment\t"));
        log = CommunityTestSupport.requests(gateway.getRoot());
        assertTrue(log, log.contains("我也常去，三楼最安静"));
    }

    /** The view with the id in a dialog that is shown, or null. */
    private static View shown(int id) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            View field = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (field != null) {
                return field;
            }
        }
        return null;
    }
}
