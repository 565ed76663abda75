// Stand-in for the account binding SDK (ali.user.open / UCC): bind / trust-login result.
package com.ali.user.open.ucc;

import java.util.Map;

public interface UccCallback {
    void onSuccess(String site, Map<Object, Object> data);

    void onFail(String site, int errorCode, String errorMsg);
}
