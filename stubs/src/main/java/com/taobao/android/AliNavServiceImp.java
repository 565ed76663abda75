// Stand-in for the maker's navigation service implementation: hands each navigation on to the Nav
// SDK stand-in (com.taobao.android.nav.Nav: its processor-node chain, then the start), as a VIEW
// intent of the URI carrying the extras set with withExtras. A post URI is the URL itself (the post
// data travel in the extras the caller sets).
package com.taobao.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.nav.Nav;

public class AliNavServiceImp implements AliNavServiceInterface {
    private static final AliNavServiceImp INSTANCE = new AliNavServiceImp();

    public static AliNavServiceImp getInstance() {
        return INSTANCE;
    }

    @Override
    public AliNavInterface from(final Context context) {
        return new AliNavInterface() {
            private Bundle extras;

            @Override
            public AliNavInterface withExtras(Bundle bundle) {
                extras = bundle;
                return this;
            }

            @Override
            public Uri createPostUri(String url, JSONObject params) {
                return url == null ? null : Uri.parse(url);
            }

            @Override
            public boolean toUri(String url) {
                return url != null && toUri(Uri.parse(url));
            }

            @Override
            public boolean toUri(Uri uri) {
                if (uri == null || context == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                return Nav.from(context).start(intent);
            }
        };
    }
}
