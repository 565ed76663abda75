// Stand-in for the security guard SDK: the static key store.
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index);

    String getExtraData(String key);
}
