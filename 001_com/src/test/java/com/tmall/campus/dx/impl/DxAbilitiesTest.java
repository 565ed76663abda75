/*
 * Uses HomeTestSupport's helpers by static import instead of extending it. The test loads the
 * start's task list, finds DxInitJob and runs it, which registers the abilities. It then calls
 * them synchronously through an AbilityHubAdapter: setItem and getItem on kvStorage with the same
 * bizID and key, then a toast. CardContext is a plain holder that the test leaves empty except for
 * its tracer.
 */
package com.tmall.campus.dx.impl;

import android.app.Application;
import android.view.View;

import com.alibaba.ability.env.AbilityEnv;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.env.IAbilityEnv;
import com.alibaba.ability.env.PerfTracer;
import com.alibaba.ability.hub.AbilityHubAdapter;
import com.alibaba.ability.result.ExecuteResult;
import com.tmall.campus.dx.base.DxInitJob;
import com.tmall.ighw.wireless.task.runtime.TaskLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.tmall.campus.home.HomeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The DX abilities that the start's "dx" job registers: a card stores and reads back a value (kvStorage) and shows a toast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DxAbilitiesTest {

    /** What a card's event hands to the ability it calls. */
    static class CardContext implements IAbilityContext {
        /**
         * Each field stays null in the test, except the tracer, which is made with the context.
         */
        private IAbilityEnv env;
        private String bindingID;
        private String pageId;
        private WeakReference<View> invokeViewRef;
        private Object userContext;
        private Map<String, Object> userDataMap;
        private final PerfTracer tracer = new PerfTracer();

        public IAbilityEnv getEnv() { return env; }
        public void setEnv(IAbilityEnv env) { this.env = env; }
        public String getBindingID() { return bindingID; }
        public void setBindingID(String id) { bindingID = id; }
        public String getPageId() { return pageId; }
        public void setPageId(String id) { pageId = id; }
        public WeakReference<View> getInvokeViewRef() { return invokeViewRef; }
        public void setInvokeViewRef(WeakReference<View> ref) { invokeViewRef = ref; }
        public PerfTracer getTracer() { return tracer; }
        public Object getUserContext() { return userContext; }
        public void setUserContext(Object c) { userContext = c; }
        public Map<String, Object> getUserDataMap() { return userDataMap; }
        public void setUserDataMap(Map<String, Object> m) { userDataMap = m; }
    }

    /**
     * Reads the arguments as key, value pairs. An odd count makes the last key index past the
     * array end.
     */
    private static Map<String, Object> params(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void cardStoresAValueReadsItBackAndShowsAToast() throws Exception {
        Application app = start();
        List<Runnable> tasks = new ArrayList<>();
        // loadInto fills the list with the start's tasks, in their load order.
        TaskLoader.init(app).loadInto(tasks);
        Runnable dx = null;
        // If DxInitJob appeared more than once, the last one would be kept.
        for (Runnable task : tasks) {
            if (task instanceof DxInitJob) dx = task;
        }
        assertNotNull("the dx job is not in the start's task list", dx);
        // Runs the job by hand, since the abilities exist only after it has run.
        dx.run();

        AbilityHubAdapter hub = new AbilityHubAdapter(new AbilityEnv("campus", "dx"));
        // The value is stored under bizID photoSolve and key lastTab; getItem must use the same
        // two to find it.
        ExecuteResult set = hub.syncCall("kvStorage", "setItem", new CardContext(),
                params("bizID", "photoSolve", "key", "lastTab", "value", "history"), null);
        assertEquals(String.valueOf(set), ExecuteResult.SUCCESS, set.getStatusCode());
        ExecuteResult get = hub.syncCall("kvStorage", "getItem", new CardContext(), params("bizID", "photoSolve", "key", "lastTab"), null);
        // getItem returns the stored value under "result" in its data.
        assertEquals(String.valueOf(get), "history", get.getData().get("result"));

        // The toast call's own result is not checked; the toast shadow is checked instead.
        hub.syncCall("toast", "show", new CardContext(), params("content", "已保存"), null);
        waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
        // Asserts the toast text again after the wait, so a wait that ends without the toast still
        // fails the test.
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }
}
