// Stand-in for the WindVane SDK: a listener of container events (by numeric id).
package android.taobao.windvane.service;

public interface WVEventListener {
    WVEventResult onEvent(int id, WVEventContext context, Object... obj);
}
