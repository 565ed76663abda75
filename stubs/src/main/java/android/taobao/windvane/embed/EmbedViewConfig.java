// Stand-in for the WindVane SDK: the attributes a page gives a same-layer embedded native view.
package android.taobao.windvane.embed;

import java.util.HashMap;

public class EmbedViewConfig {
    public String mType;
    public String mId;
    public int mWidth;
    public int mHeight;
    public HashMap<String, Object> mObjectParam = new HashMap<>();

    public EmbedViewConfig() {
    }

    public EmbedViewConfig(String type, String id, int width, int height) {
        mType = type;
        mId = id;
        mWidth = width;
        mHeight = height;
    }
}
