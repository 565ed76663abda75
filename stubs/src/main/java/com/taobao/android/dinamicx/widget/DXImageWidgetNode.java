// Stand-in for the DinamicX card renderer: the image widget; ImageOption carries how to draw the image.
package com.taobao.android.dinamicx.widget;

public class DXImageWidgetNode extends DXWidgetNode {
    public static class ImageOption {
        public int[] cornerRadii;
        public int placeHolderResId;

        public int[] getCornerRadii() {
            return cornerRadii;
        }
    }
}
