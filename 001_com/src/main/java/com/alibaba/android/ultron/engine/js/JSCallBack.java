/*
 * Receives the value returned by an invoked JS function, typed as T.
 */
package com.alibaba.android.ultron.engine.js;

public interface JSCallBack<T> {

    void onReceiveValue(T value);

}
