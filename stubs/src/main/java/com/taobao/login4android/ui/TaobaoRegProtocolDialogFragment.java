// Stand-in for the login SDK (login4android): the agreement dialog (agree / reject).
package com.taobao.login4android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class TaobaoRegProtocolDialogFragment extends DialogFragment {

    protected String mOneKeyProtocol;
    protected String mOneKeyProtocolUrl;
    protected String mPageName;
    protected String mPageSpm;
    protected boolean first;
    protected boolean useOrangeColor;
    protected TextView mContentTV;

    private String negativeText;
    private String positiveText;
    private View.OnClickListener agreeListener;
    private View.OnClickListener rejectListener;

    public void setNegativeBtnText(String text) { negativeText = text; }

    public void setPostiveBtnText(String text) { positiveText = text; }

    public void setAgreeListener(View.OnClickListener listener) { agreeListener = listener; }

    public void setRejectListener(View.OnClickListener listener) { rejectListener = listener; }

    public void setOneKeyProtocol(String title, String url) {
        mOneKeyProtocol = title;
        mOneKeyProtocolUrl = url;
    }

    protected int getLayoutContent() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutContent();
        View view = layout != 0 ? inflater.inflate(layout, container, false) : new TextView(inflater.getContext());
        View content = find(view, "aliuser_operation_tip");
        if (content instanceof TextView) mContentTV = (TextView) content;
        else if (view instanceof TextView) mContentTV = (TextView) view;
        View agree = find(view, "aliuser_operation_agree");
        if (agree != null) {
            if (positiveText != null && agree instanceof TextView) ((TextView) agree).setText(positiveText);
            agree.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (agreeListener != null) agreeListener.onClick(v);
            });
        }
        View reject = find(view, "aliuser_operation_disagree");
        if (reject != null) {
            if (negativeText != null && reject instanceof TextView) ((TextView) reject).setText(negativeText);
            reject.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (rejectListener != null) rejectListener.onClick(v);
            });
        }
        generateContent(view);
        return view;
    }

    protected void generateContent(View view) {
    }

    private View find(View root, String name) {
        int id = root.getContext().getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.findViewById(id);
    }
}
