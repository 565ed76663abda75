package com.tmall.campus.community;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.taobao.login4android.Login;
import com.tmall.campus.baseapi.eventbus.LiveEventBus;
import com.tmall.campus.community.community.adapter.LBSPostAdapter;
import com.tmall.campus.community.post.PublishType;
import com.tmall.campus.community.post.bean.PublishProcess;
import com.tmall.campus.community.post.bean.PublishResultEvent;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.ui.bean.PostInfo;
import com.tmall.campus.user.UserCenter;
import com.tmall.campus.user.UserInitJob;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Start-up jobs, sign-in and waits shared by the community tests (the shared ones: HomeTestSupport). */
public final class CommunityTestSupport extends HomeTestSupport {
    private static File gateway;

    private CommunityTestSupport() {
    }

    /** The shipped backend answers in a fresh folder (its requests.log is this test's), then the start jobs. */
    public static Application start(File gateway) throws Exception {
        CommunityTestSupport.gateway = answers(gateway);
        Application app = start();
        new UserInitJob().run();
        idleUntil(() -> UserCenter.INSTANCE.isSDKInited());
        return app;
    }

    /** The backend's user answer for a student bound to a Taobao account, with the given student-auth status. */
    public static void student(File gateway, String authStatus) throws Exception {
        File user = new File(gateway, "mtop.tmall.campus.member.app.user.get.json");
        String json = new String(Files.readAllBytes(user.toPath()), StandardCharsets.UTF_8)
                .replace("\"authSuccess\"", "\"" + authStatus + "\"")
                .replace("\"midNickName\"", "\"taobaoInfo\": {\"taoBaoNickName\": \"tb_student\"},\n    \"midNickName\"");
        Files.write(user.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in the configured account through the sign-in stand-in, then loads the user as the login screen does. */
    public static void signIn() {
        Login.signIn("13800000000");
        idleUntil(UserCenter.INSTANCE::isLoginSync);
        UserCenter.INSTANCE.updateUserInfoSilence();
        settle();
    }

    /** Runs the main looper and lets background work go on until done holds. */
    public static void idleUntil(BooleanSupplier done) {
        assertTrue("timed out; requests:\n" + (gateway == null ? "" : requests(gateway)), idle(done));
    }

    /** Whether a shown text view under view holds text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The nearest view of the given type that holds view (view itself included), or null. */
    public static <T extends View> T holder(View view, Class<T> type) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** Whether view is shown with room after the layout pass: a row with no height gives its user nothing. */
    public static boolean laidOut(View view) {
        return view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The resumed fragment of the type under fm, or null. */
    public static <T extends Fragment> T resumed(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) && f.isResumed() ? type.cast(f) : resumed(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Sends the sticky event of a post published with success, as the publish helper does. */
    public static void published(String postJson) {
        PostInfo post = JSON.parseObject(postJson, PostInfo.class);
        LiveEventBus.INSTANCE.send(new PublishResultEvent(PublishType.CUSTOM_POST, PublishProcess.PUBLISH_SUCCESS, post, null), true);
    }

    /** How many of the post list's rows are the post with the id. */
    public static long count(LBSPostAdapter posts, String id) {
        return posts.getItems().stream().filter(it -> it instanceof PostInfo && id.equals(((PostInfo) it).getId())).count();
    }

    /** A plain themed screen to host a fragment. */
    public static androidx.appcompat.app.AppCompatActivity host() {
        return page();
    }
}
