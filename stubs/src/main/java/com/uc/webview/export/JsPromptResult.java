// Stand-in for the UC web engine (U4 core): the page's answer handle of a JS prompt, over the system one.
package com.uc.webview.export;

public class JsPromptResult extends JsResult {
    private final android.webkit.JsPromptResult system;
    private String value;

    public JsPromptResult(android.webkit.JsPromptResult system) {
        super(system);
        this.system = system;
    }

    public void confirm(String result) {
        value = result;
        if (system != null) {
            system.confirm(result);
        } else {
            confirm();
        }
    }

    public String getValue() {
        return value;
    }
}
