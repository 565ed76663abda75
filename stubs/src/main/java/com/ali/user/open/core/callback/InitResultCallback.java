// Stand-in for the account binding SDK (ali.user.open / UCC): init result.
package com.ali.user.open.core.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
