// Stand-in for the account binding SDK (ali.user.open / UCC): a value or a failure.
package com.ali.user.open.core.callback;

public interface MemberCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
