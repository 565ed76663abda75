// Stand-in for the account binding SDK (ali.user.open / UCC): the app hands the SDK its user token.
package com.ali.user.open.ucc;

import com.ali.user.open.core.callback.MemberCallback;

public interface UccDataProvider {
    void getUserToken(String site, MemberCallback<String> callback);
}
