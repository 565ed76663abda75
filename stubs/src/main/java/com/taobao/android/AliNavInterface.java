// Stand-in for the maker's navigation service: one navigation from a context (extras, post URIs, open).
package com.taobao.android;

import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

public interface AliNavInterface {
    AliNavInterface withExtras(Bundle extras);

    Uri createPostUri(String url, JSONObject params);

    boolean toUri(String url);

    boolean toUri(Uri uri);
}
