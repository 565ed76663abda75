// Stand-in for the UC web engine (U4 core): the page's answer handle of a JS dialog, over the system one.
package com.uc.webview.export;

public class JsResult {
    private final android.webkit.JsResult system;
    private Boolean confirmed;

    public JsResult(android.webkit.JsResult system) {
        this.system = system;
    }

    public void confirm() {
        confirmed = Boolean.TRUE;
        if (system != null) {
            system.confirm();
        }
    }

    public void cancel() {
        confirmed = Boolean.FALSE;
        if (system != null) {
            system.cancel();
        }
    }

    /** null until answered. */
    public Boolean getConfirmed() {
        return confirmed;
    }
}
