// Stand-in for the OPPO (HeyTap) ad SDK: native show/click events.
package com.heytap.msp.mobad.api.listener;

public interface INativeAdvanceInteractListener {
    void onShow();

    void onClick();

    void onError(int code, String msg);
}
