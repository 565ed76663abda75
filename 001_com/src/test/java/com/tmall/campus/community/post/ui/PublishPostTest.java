package com.tmall.campus.community.post.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tmall.campus.community.CommunityJobs;
import com.tmall.campus.community.PostUtils;
import com.tmall.campus.community.R;
import com.tmall.campus.user.UserCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a post: the typed text and the topic chosen in the topic search go in the publish API's request. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublishPostTest {
    @Rule
    public TemporaryFolder gateway = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty("mtop.responses.dir");
    }

    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View inDialogs(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            View found = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void publishingSendsTheTypedTextAndTheChosenTopic() throws Exception {
        Application app = CommunityJobs.start(gateway.getRoot());
        CommunityJobs.student(gateway.getRoot(), "authSuccess");
        CommunityJobs.signIn();
        CommunityJobs.idleUntil(() -> "authSuccess".equals(UserCenter.INSTANCE.getStudentAuthStatus()) && UserCenter.INSTANCE.isBindTB());
        AppCompatActivity host = CommunityJobs.host();
        PostUtils.INSTANCE.openPostPage(host, null);
        CommunityJobs.settle();
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the publisher did not open", started);
        assertEquals(PostActivity.class.getName(), started.getComponent().getClassName());
        Activity publisher = CommunityJobs.show(started);
        CommunityJobs.settle();

        publisher.findViewById(R.id.fl_topic).performClick();
        CommunityJobs.idleUntil(() -> inDialogs("期末复习搭子") != null);
        View row = inDialogs("期末复习搭子");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        CommunityJobs.settle();
        EditText text = publisher.findViewById(R.id.et_post);
        text.append("今晚七点图书馆三楼一起复习高数，带上错题本。");
        publisher.findViewById(R.id.btn_post).performClick();
        CommunityJobs.idleUntil(() -> CommunityJobs.requests(gateway.getRoot()).contains("mtop.tmall.campus.content.custom.post.publish"));
        String log = CommunityJobs.requests(gateway.getRoot());
        String publish = log.substring(log.indexOf("mtop.tmall.campus.content.custom.post.publish"));
        assertTrue(publish, publish.contains("今晚七点图书馆三楼一起复习高数"));
        assertTrue(publish, publish.contains("t1002"));
    }
}
