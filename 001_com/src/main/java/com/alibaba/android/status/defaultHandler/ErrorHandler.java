/*
 * Handles errors by toasting the response's message text; nothing is shown when the response is
 * null, and the presenter and code are ignored.
 */
package com.alibaba.android.status.defaultHandler;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.android.core.CashierPresenter;
import com.alibaba.android.status.IError;

import mtopsdk.mtop.domain.MtopResponse;

public class ErrorHandler implements IError {

    @Override
    public void onError(CashierPresenter presenter, Context context, int code, MtopResponse response) {
        if(response != null) {
            Toast.makeText(context, response.getRetMsg(), Toast.LENGTH_SHORT).show();
        }
    }

}
