// Stand-in for the maker's navigation service interface (AliNavServiceFetcher resolves its
// implementation by name: com.taobao.android.AliNavServiceImp).
package com.taobao.android;

import android.content.Context;

public interface AliNavServiceInterface {
    AliNavInterface from(Context context);
}
