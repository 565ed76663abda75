/*
 * Clears the stored user channel, puts a link carrying a channel query parameter on the clipboard,
 * runs the clipboard task and checks that the channel value ends up in the key-value store.
 */
package com.tmall.campus.and.init;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import com.tmall.campus.home.HomeTestSupport;

import com.tmall.campus.user.channel.UserChannelProcessor;
import com.tmall.campus.utils.kv.KVPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The main page's clipboard check hands a copied channel link to the user module, which keeps the channel for upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClipBoardTaskTest {

    @Test
    public void copiedChannelLinkIsKeptByTheUserPart() {
        Application app = HomeTestSupport.app();
        // Removed first so that a channel kept by an earlier run cannot satisfy the assertion.
        KVPreferences.INSTANCE.remove(UserChannelProcessor.KEY_USER_CHANNEL);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://campus.example.invalid/invokeApp?channel=poster_2024"));

        ClipBoardTask.INSTANCE.init();
        // Runs the work the task posted to the main looper before the store is read.
        ShadowLooper.idleMainLooper();

        assertEquals("poster_2024", KVPreferences.INSTANCE.getStringValue(UserChannelProcessor.KEY_USER_CHANNEL, ""));
    }
}
