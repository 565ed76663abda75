// Stand-in for the account login SDK (ali.user): builds the agreement line with one link per protocol item.
package com.ali.user.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ali.user.mobile.register.ProtocolModel;

import java.util.Map;

public class ProtocolHelper {

    public static ProtocolModel getProtocolModel(Context context, String oneKeyTitle, String oneKeyUrl, boolean first) {
        ProtocolModel model = new ProtocolModel();
        model.protocolTitle = "";
        if (!TextUtils.isEmpty(oneKeyTitle) && !TextUtils.isEmpty(oneKeyUrl)) {
            model.protocolItems.put(oneKeyTitle, oneKeyUrl);
        }
        return model;
    }

    public static void generateProtocol(ProtocolModel model, final Activity activity, TextView textView,
                                        String pageName, String pageSpm, boolean colorful) {
        if (model == null || textView == null) return;
        SpannableStringBuilder builder = new SpannableStringBuilder(
                model.protocolTitle == null ? "" : model.protocolTitle);
        if (model.protocolItems != null) {
            for (Map.Entry<String, String> item : model.protocolItems.entrySet()) {
                final String url = item.getValue();
                int start = builder.length();
                builder.append(item.getKey());
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (activity == null || TextUtils.isEmpty(url)) return;
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception ignored) {
                        }
                    }
                }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(' ');
            }
        }
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
