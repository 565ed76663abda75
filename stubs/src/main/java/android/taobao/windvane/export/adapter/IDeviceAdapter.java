// Stand-in for the WindVane SDK: the host's screen size.
package android.taobao.windvane.export.adapter;

public interface IDeviceAdapter {
    int getScreenHeight();

    int getScreenWidth();
}
