/*
 * Opens the AI portrait detail page for a signed-in user and finds the detail request in the
 * gateway log, whose lines are tab-separated with the JSON params in the third field. The havanaId
 * in those params must decrypt with DecryptUtil to the device's utdid. The remaining tests call
 * the reflection helpers, once with explicit parameter types and once with null types for a no-arg
 * constructor. They also call the real screen height helper on the application context, which
 * gives 0 dp.
 */
package com.tmall.campus.utils;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.tmall.campus.home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** User ids travel encrypted under the app's key (extra data biz_public_key): an AI portrait's detail asks with the device's id encrypted. The reflection and screen helpers answer plain calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AESUtilsTest extends HomeTestSupport {
    private static final String DETAIL = "mtop.tmall.campus.content.ai.inspriation.photo.mytask.get";

    @Test
    public void portraitDetailAsksWithTheEncryptedDeviceId() throws Exception {
        // Set up before start(), ahead of any request the page makes.
        answers(gateway.getRoot());
        Application app = start();
        AppInfo.INSTANCE.initBaseComponent(app);
        signIn(app);
        show(open("/aiPortrait/detail", new Pair<>("id", "task-1")));
        waitFor(() -> requests(gateway.getRoot()).contains(DETAIL));

        String sent = null;
        // If the detail is asked for more than once, the last matching line wins.
        for (String line : requests(gateway.getRoot()).split("\n")) {
            // Index 2 is the third tab-separated field, parsed as JSON to read havanaId.
            if (line.startsWith(DETAIL + "\t")) sent = JSON.parseObject(line.split("\t")[2]).getString("havanaId");
        }
        assertNotNull("the detail was not asked for", sent);
        assertEquals(AppInfo.INSTANCE.getUtdid(), DecryptUtil.INSTANCE.decryptUserId(sent));
    }

    @Test
    public void reflectionPassesEachArgument() throws Throwable {
        // Boxed Integers are passed for the int.class parameters, and Math.max(3, 5) gives 5.
        assertEquals(5, (int) ReflectionUtils.INSTANCE.<Integer>invoke("java.lang.Math", "max", new Class<?>[]{int.class, int.class}, new Object[]{3, 5}));
        // Pair compares by its components, so a fresh Pair("a", "b") is equal to the created one.
        assertEquals(new Pair<>("a", "b"), BaseReflectionUtils.INSTANCE.newInstance(Pair.class, new Class<?>[]{Object.class, Object.class}, new Object[]{"a", "b"}));
    }

    @Test
    public void noThrowCreationTakesNullTypesAsNoParameters() {
        // Null types and null args select the no-arg constructor, which yields an empty ArrayList.
        assertEquals(new ArrayList<>(), BaseReflectionUtils.INSTANCE.newInstanceNoThrow("java.util.ArrayList", null, null));
    }

    @Test
    public void realScreenHeightOfTheAppContextIsZero() {
        // Under Robolectric the application context yields a real screen height of 0 dp.
        assertEquals(0, ResourceUtils.INSTANCE.getRealScreenHeightDp(RuntimeEnvironment.getApplication()));
    }
}
