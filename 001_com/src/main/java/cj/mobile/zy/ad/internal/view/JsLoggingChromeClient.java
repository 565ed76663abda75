/*
 * Sends a WebView's JavaScript console messages and alert dialogs to the verbose JS log instead of
 * letting the browser show them.
 */
package cj.mobile.zy.ad.internal.view;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cj.ad.R;
import cj.mobile.zy.ad.internal.utilities.HaoboLog;

public class JsLoggingChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        HaoboLog.v(HaoboLog.jsLogTag, HaoboLog.getString(R.string.console_message, new Object[]{consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId()}));
        // Returning true marks the console message as handled.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        HaoboLog.v(HaoboLog.jsLogTag, HaoboLog.getString(R.string.js_alert, new Object[]{message, url}));
        // The page script waits on the alert, so it must be confirmed here; returning true then
        // stops the default dialog from appearing.
        result.confirm();
        return true;
    }
}
