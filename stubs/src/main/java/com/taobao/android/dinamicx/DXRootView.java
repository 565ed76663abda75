// Stand-in for the DinamicX card renderer: the view a card renders into. With no template engine here it shows the
// template's name and the card data's "title"/"text" field, if any.
package com.taobao.android.dinamicx;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.android.dinamicx.template.download.DXTemplateItem;

public class DXRootView extends FrameLayout {
    private final TextView label;
    private DXTemplateItem template;
    private Object data;

    public DXRootView(Context context) {
        super(context);
        label = new TextView(context);
        addView(label);
    }

    public DXTemplateItem getDxTemplateItem() {
        return template;
    }

    void bind(DXTemplateItem template, Object data) {
        this.template = template;
        this.data = data;
        String text = template == null ? "" : template.name;
        if (data instanceof java.util.Map) {
            Object t = ((java.util.Map<?, ?>) data).get("title");
            if (t == null) {
                t = ((java.util.Map<?, ?>) data).get("text");
            }
            if (t != null) {
                text = text + ": " + t;
            }
        }
        label.setText(text);
    }

    public Object getData() {
        return data;
    }

    public CharSequence getText() {
        return label.getText();
    }
}
