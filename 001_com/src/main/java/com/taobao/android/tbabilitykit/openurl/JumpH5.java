/*
 * Opens a URL through the navigation service that AliNavServiceFetcher returns. An empty URL does
 * nothing. The method "post" sends the params as post data, and any other method, null included,
 * navigates to the URL directly.
 */
package com.taobao.android.tbabilitykit.openurl;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.AliNavServiceFetcher;

public class JumpH5 implements IJumpNextPage {

    @Override
    public void jumpNextPage(Context context, String jumpUrl, JSONObject params, String method, String extraParams) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        String data = null;
        if (params != null) {
            data = params.toJSONString();
        }
        // The comparison is case-sensitive, so "POST" takes the plain navigation branch.
        if ("post".equals(method)) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(data)) {
                try {
                    // The JSON text is URI-encoded before it is stored under "postdata"; null or
                    // empty params leave the key out.
                    bundle.putString("postdata", Uri.encode(data));
                } catch (Exception e) {

                }
            }
            bundle.putBoolean("isPostUrl", true);
            Uri uri = AliNavServiceFetcher.getNavService().from(context).createPostUri(jumpUrl,params);
            AliNavServiceFetcher.getNavService().from(context).withExtras(bundle).toUri(uri);
        } else {
            AliNavServiceFetcher.getNavService().from(context).toUri(jumpUrl);
        }
    }
}
