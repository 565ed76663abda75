package com.tmall.campus.assistant.chat;

import android.app.Application;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.didi.drouter.api.DRouter;
import com.tmall.campus.assistant.AssistantInitJob;
import com.tmall.campus.assistant.R;
import com.tmall.campus.messager.ImTestSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertTrue;

/** /aiassistant/chat: a typed question gets the stream API's answer, shown piece by piece as one reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIChatTest extends ImTestSetup {
    @Test
    public void questionShowsTheStreamedAnswer() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        ImTestSetup.startAndSignIn();
        new AssistantInitJob().run();
        ImTestSetup.router();
        AppCompatActivity host = ImTestSetup.host();

        DRouter.build("/aiassistant/chat").start(host);
        ImTestSetup.idleUntil(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
        AIChatActivity chat = ImTestSetup.open(host, AIChatActivity.class);
        chat.findViewById(R.id.tv_message_input).performClick();
        ((EditText) chat.findViewById(R.id.et_expanded_input)).setText("你好");
        chat.findViewById(R.id.iv_send).performClick();

        ImTestSetup.waitShows(chat.getWindow().getDecorView(), "你好，我是你的校园AI助手。有什么可以帮你？");
        assertTrue(ImTestSetup.shows(chat.findViewById(R.id.rv), "食堂几点开门？"));
        String log = ImTestSetup.read(new File(gateway, "requests.log"));
        assertTrue(log, log.contains("mtop.tmall.campus.ai.agent.assistant.chat"));
    }
}
