// Stand-in for the Nav SDK: one URI rule of a processor node; a URI matches when all four checks pass.
package com.taobao.android.nav;

import android.net.Uri;

public interface UriFilterItem {
    boolean schemeFilter(String scheme);

    boolean hostFilter(String host);

    boolean pathFilter(String path);

    boolean queryFilter(Uri uri);
}
