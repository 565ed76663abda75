// Stand-in for the TB AbilityKit's open-URL ability: one way of opening the next page (H5, native...).
package com.taobao.android.tbabilitykit.openurl;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

public interface IJumpNextPage {
    void jumpNextPage(Context context, String jumpUrl, JSONObject params, String method, String extraParams);
}
