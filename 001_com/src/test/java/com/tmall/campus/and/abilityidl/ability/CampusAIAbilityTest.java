/*
 * Runs only the DX start job, then calls the CampusAI ability's getAnswer through a fresh ability
 * hub adapter, collecting every streamed event in a queue. The streaming test writes a two-step
 * answer to a temporary file and passes its file URI as url. It expects a null direct return, then
 * one progress event per non-blank line and a closing success. The other test passes no url and
 * expects an ERROR result returned directly, with nothing streamed.
 */
package com.tmall.campus.and.abilityidl.ability;

import android.app.Application;

import com.alibaba.ability.env.AbilityEnv;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.hub.AbilityHubAdapter;
import com.alibaba.ability.result.ExecuteResult;
import com.tmall.campus.home.HomeTestSupport;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** The campus AI ability as a card or page reaches it (by name, through the ability hub that the DX start job registers): the answer streams in as progress events, then success; no url is a params error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CampusAIAbilityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Callback sink for syncCall: each event the ability emits is added here, and the tests poll
     * it in arrival order.
     */
    private final LinkedBlockingQueue<ExecuteResult> events = new LinkedBlockingQueue<>();
    /**
     * Dynamic proxy implementing IAbilityContext whose every method returns null; the ability
     * receives it as its call context.
     */
    private final IAbilityContext context = (IAbilityContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{IAbilityContext.class}, (proxy, method, args) -> null);

    @Before
    public void setUp() {
        Application app = HomeTestSupport.app();
        List<Runnable> tasks = new ArrayList<>();
        TaskLoader.init(app).loadInto(tasks);
        // Only the task whose class name ends in dx.base.DxInitJob is run; every other loaded
        // startup task is skipped.
        for (Runnable task : tasks) {
            if (task.getClass().getName().endsWith("dx.base.DxInitJob")) task.run();
        }
    }

    private ExecuteResult getAnswer(Map<String, Object> params) {
        // syncCall reports streamed results through events::add, and its return value is the
        // direct result. The streaming test expects null here when the answer is streamed.
        return new AbilityHubAdapter(new AbilityEnv("dx", "dx")).syncCall("CampusAI", "getAnswer", context, params, events::add);
    }

    @Test
    public void answerStreamsAsProgressThenSuccess() throws Exception {
        File answer = folder.newFile("answer.txt");
        // The blank line between the two steps yields no event, so two text lines give exactly two
        // progress events.
        Files.write(answer.toPath(), "第一步：列出已知条件\n\n第二步：代入公式\n".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> params = new HashMap<>();
        params.put("url", answer.toURI().toString());
        assertNull(getAnswer(params));

        List<String> seen = new ArrayList<>();
        // Each poll waits up to 10 seconds. A timeout gives null and ends the loop; the first
        // non-progress event is recorded and then ends it too.
        for (ExecuteResult r = events.poll(10, TimeUnit.SECONDS); r != null; r = events.poll(10, TimeUnit.SECONDS)) {
            seen.add(r.getType() + (r.getData() == null ? "" : ":" + r.getData().get("result")));
            if (!"onProgress".equals(r.getType())) break;
        }
        assertEquals(List.of("onProgress:第一步：列出已知条件", "onProgress:第二步：代入公式", "onSuccess"), seen);
    }

    @Test
    public void missingUrlIsAParamsError() {
        ExecuteResult result = getAnswer(new HashMap<>());
        assertEquals(ExecuteResult.ERROR, result.getStatusCode());
        // The params error comes only as the return value, so the event queue stays empty.
        assertTrue(events.isEmpty());
    }
}
