package com.taobao.browser.nav;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.taobao.android.nav.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The navigation processor nodes, registered with the Nav chain, claim their links and rewrite them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavProcessorNodesTest {

    @Test
    public void claimedLinksOpenInTheWebPage() {
        Application app = RuntimeEnvironment.getApplication();

        // An item link without a scheme: the detail node reads it as https, claims it, and its processor rewrites it.
        assertTrue(Nav.from(app).toUri("//item.taobao.com/item.htm?id=42"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("tmallcampus://web/open?url=" + Uri.encode("https://item.taobao.com/item.htm?id=42"), next.getDataString());

        // An intent for the other app's browser screen: the browser node claims it by component; the URL decides now.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example.com/a?b=1"))
                .setComponent(new ComponentName("com.taobao.taobao", "com.taobao.browser.BrowserActivity"));
        assertTrue(Nav.from(app).start(browser));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals("tmallcampus://web/open?url=" + Uri.encode("https://m.example.com/a?b=1"), next.getDataString());
        assertNull(next.getComponent());
    }
}
