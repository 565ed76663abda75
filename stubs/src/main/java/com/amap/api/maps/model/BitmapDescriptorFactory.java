// Stand-in for the AMap SDK (maps): makes marker icons from resources or views.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapDescriptorFactory {
    private static Resources resources;

    public static void init(Resources res) {
        resources = res;
    }

    public static BitmapDescriptor fromResource(int resId) {
        Bitmap bitmap = null;
        if (resources != null) {
            try {
                bitmap = BitmapFactory.decodeResource(resources, resId);
            } catch (Exception ignored) {
            }
        }
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromView(View view) {
        if (view == null) return new BitmapDescriptor(null);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (view.getResources() != null) resources = view.getResources();
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor defaultMarker() {
        // Carries no bitmap in this stub, unlike AMap, which gives its default marker pin.
        return new BitmapDescriptor(null);
    }
}
