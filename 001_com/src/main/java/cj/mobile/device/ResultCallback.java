/*
 * Callback contract reporting either a string response or an IOException failure.
 */
package cj.mobile.device;

import java.io.IOException;

public interface ResultCallback {
    /**
     * 回调结果
     */
    void onSuccess(String response);

    /**
     * 回调Failure的原因
     */
    void onFailure(IOException e);
}
