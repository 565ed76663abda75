package com.tmall.campus.assistant.chat;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.didi.drouter.api.DRouter;
import com.didi.drouter.router.Request;
import com.google.android.material.tabs.TabLayout;
import com.tmall.campus.assistant.AssistantInitJob;
import com.tmall.campus.assistant.R;
import com.tmall.campus.messager.ImTestSetup;

import org.junit.Test;
import org.libpag.PAGView;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** /aiassistant/chat: a typed question gets the stream API's answer, shown piece by piece as one reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AIChatTest extends ImTestSetup {
    private static final String CHAT = "mtop.tmall.campus.ai.agent.assistant.chat";

    /** The app's start, then the chat screen as the router opens it. */
    private AIChatActivity openChat() {
        return openChat(null);
    }

    /** As {@link #openChat()}, with the route passing {@code text} as its "text" extra when non-null. */
    private AIChatActivity openChat(String text) {
        ImTestSetup.startAndSignIn();
        new AssistantInitJob().run();
        ImTestSetup.router();
        AppCompatActivity host = ImTestSetup.host();
        Request request = DRouter.build("/aiassistant/chat");
        if (text != null) {
            request.putExtra("text", text);
        }
        request.start(host);
        ImTestSetup.idleUntil(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
        return ImTestSetup.open(host, AIChatActivity.class);
    }

    private static void ask(AIChatActivity chat, String question) {
        chat.findViewById(R.id.tv_message_input).performClick();
        ((EditText) chat.findViewById(R.id.et_expanded_input)).setText(question);
        ImTestSetup.laidOut(chat.findViewById(R.id.iv_send)).performClick();
    }

    @Test
    public void questionShowsTheStreamedAnswer() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        AIChatActivity chat = openChat();
        ask(chat, "你好");

        ImTestSetup.waitShows(chat.getWindow().getDecorView(), "你好，我是你的校园AI助手。有什么可以帮你？");
        ImTestSetup.laidOutRow(chat.findViewById(R.id.rv), "你好，我是你的校园AI助手。有什么可以帮你？");
        assertTrue(ImTestSetup.shows(chat.findViewById(R.id.rv), "食堂几点开门？"));
        String log = ImTestSetup.read(new File(gateway, "requests.log"));
        assertTrue(log, log.contains(CHAT));
    }

    /** The topic list with groups: one tab a group, a tab shows its topics, a topic asks the assistant. */
    @Test
    public void topicGroupsShowAsTabsAndATopicAsks() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        ImTestSetup.answer(gateway, "mtop.tmall.campus.ai.agent.assistant.topic.list", "{\"topicGroups\": ["
                + "{\"groupName\": \"校园生活\", \"topics\": [{\"title\": \"食堂几点开门？\", \"isFixed\": true}, {\"title\": \"怎么交电费？\"}]},"
                + "{\"groupName\": \"学习\", \"topics\": [{\"title\": \"图书馆几点关门？\", \"isFixed\": true}, {\"title\": \"怎么选课？\"}]}]}");
        AIChatActivity chat = openChat();

        TabLayout tabs = chat.findViewById(R.id.tl_tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(ImTestSetup.shows(tabs, "学习"));
        ImTestSetup.laidOut(tabs.getTabAt(1).view).performClick();
        RecyclerView topics = chat.findViewById(R.id.rv_topics);
        ImTestSetup.laidOutRow(topics, "怎么选课？");
        ImTestSetup.laidOutRow(topics, "图书馆几点关门？").performClick();

        ImTestSetup.waitShows(chat.findViewById(R.id.rv), "你好，我是你的校园AI助手。有什么可以帮你？");
        assertTrue(ImTestSetup.shows(chat.findViewById(R.id.rv), "图书馆几点关门？"));
    }

    /** A card that comes in the stream after a text piece stays in the answer and is shown. */
    @Test
    public void aStreamedCardIsShown() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        String card = new org.json.JSONArray().put(new org.json.JSONObject().put("title", "食堂营业时间表")
                .put("mainButton", new org.json.JSONObject().put("text", "去看看").put("url", "tmallcampus://web/open"))).toString();
        ImTestSetup.answer(gateway, CHAT, "{}",
                "{\"content\": \"为你找到：\"}",
                new org.json.JSONObject().put("content", "<simple_card/>").put("components", new org.json.JSONArray()
                        .put(new org.json.JSONObject().put("itemType", "simple_card").put("itemData", card))).toString(),
                "{\"finishReason\": \"stop\"}");
        AIChatActivity chat = openChat();
        ask(chat, "食堂几点开门？");

        ImTestSetup.waitShows(chat.findViewById(R.id.rv), "食堂营业时间表");
        View answer = ImTestSetup.laidOutRow(chat.findViewById(R.id.rv), "食堂营业时间表");
        assertTrue(ImTestSetup.shows(answer, "去看看"));
    }

    /** A '<' that opens no card stays in the answer's text. */
    @Test
    public void aLessThanSignThatOpensNoCardStaysInTheText() throws Exception {
        File gateway = ImTestSetup.gateway(tmp);
        ImTestSetup.answer(gateway, CHAT, "{}", "{\"content\": \"气温<5度时开暖气\"}", "{\"finishReason\": \"stop\"}");
        AIChatActivity chat = openChat();
        ask(chat, "什么时候开暖气？");

        ImTestSetup.waitShows(chat.findViewById(R.id.rv), "气温<5度时开暖气");
    }

    /** A question that the route passes as text, with no extra info, is asked when the page opens. */
    @Test
    public void aQuestionInTheRouteIsAsked() throws Exception {
        ImTestSetup.gateway(tmp);
        AIChatActivity chat = openChat("食堂几点开门？");

        ImTestSetup.waitShows(chat.findViewById(R.id.rv), "你好，我是你的校园AI助手。有什么可以帮你？");
    }

    /** The guide's endless background animation stops when the first answer takes the guide off the screen. */
    @Test
    public void theGuideAnimationStopsWhenTheGuideLeaves() throws Exception {
        ImTestSetup.gateway(tmp);
        AIChatActivity chat = openChat();
        PAGView background = chat.findViewById(R.id.pag_bg_view);
        assertTrue(background.isPlaying());
        ask(chat, "你好");

        ImTestSetup.waitShows(chat.findViewById(R.id.rv), "你好，我是你的校园AI助手。有什么可以帮你？");
        assertFalse(background.isAttachedToWindow());
        assertFalse(background.isPlaying());
    }
}
