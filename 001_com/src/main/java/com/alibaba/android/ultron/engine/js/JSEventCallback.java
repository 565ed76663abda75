/*
 * Receives the message that page script raises for a registered event key.
 */
package com.alibaba.android.ultron.engine.js;

public interface JSEventCallback {

    void onJSEvent(String msg);

}
