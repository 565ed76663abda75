// Stand-in for the WindVane SDK: events of the web engine's life (ready, switched).
package android.taobao.windvane.webview;

public class CoreEventCallback {
    public void onUCCorePrepared() {
    }

    public void onCoreSwitch() {
    }
}
