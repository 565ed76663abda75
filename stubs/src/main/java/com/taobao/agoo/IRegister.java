// Stand-in for the maker's Agoo push SDK: result of registering the device.
package com.taobao.agoo;

public interface IRegister {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
