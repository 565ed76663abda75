// Stand-in for the Taku (TopOn) mediation SDK: image view for native materials; keeps the URL and shows the solid placeholder colour (no network).
package com.anythink.nativead.api;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import com.anythink.core.api.ATPlaceholder;

public class ATNativeImageView extends ImageView {
    private String url;

    public ATNativeImageView(Context context) {
        super(context);
    }

    public void setImage(String url) {
        this.url = url;
        setImageDrawable(new ColorDrawable(ATPlaceholder.COLOR));
    }

    public String getImageUrl() {
        return url;
    }
}
