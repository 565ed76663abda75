// Stand-in for the WindVane SDK: holds the hosting app's params.
package android.taobao.windvane.config;

public class WVAppParamsManager {
    private static final WVAppParamsManager INSTANCE = new WVAppParamsManager();
    private WVAppParams params;

    public static WVAppParamsManager getInstance() {
        return INSTANCE;
    }

    public WVAppParams getParams() {
        return params;
    }

    public void setParams(WVAppParams params) {
        this.params = params;
    }
}
