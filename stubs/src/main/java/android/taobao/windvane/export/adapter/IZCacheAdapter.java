// Stand-in for the WindVane SDK: the host's offline-package cache.
package android.taobao.windvane.export.adapter;

public interface IZCacheAdapter {
    void clearResource(String url, String bizId, String reason);
}
