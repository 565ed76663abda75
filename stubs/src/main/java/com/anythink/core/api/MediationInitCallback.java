// Stand-in for the Taku (TopOn) mediation SDK: the answer of a network's init.
package com.anythink.core.api;

public interface MediationInitCallback {
    void onSuccess();

    void onFail(String msg);
}
