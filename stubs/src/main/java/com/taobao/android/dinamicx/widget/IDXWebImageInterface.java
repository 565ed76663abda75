// Stand-in for the DinamicX card renderer: the host's image loader for image widgets.
package com.taobao.android.dinamicx.widget;

import android.content.Context;
import android.widget.ImageView;

public interface IDXWebImageInterface {
    void setImage(ImageView view, String url, DXImageWidgetNode.ImageOption option);

    ImageView buildView(Context context);
}
