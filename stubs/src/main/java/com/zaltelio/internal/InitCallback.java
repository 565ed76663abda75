// Stand-in for the UBiX ("UMN") ad SDK: result of a network SDK's init.
package com.zaltelio.internal;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable error);
}
