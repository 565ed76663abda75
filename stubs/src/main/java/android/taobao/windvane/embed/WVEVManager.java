// Stand-in for the WindVane SDK: registry of embedded native view types, and their creation.
package android.taobao.windvane.embed;

import android.taobao.windvane.webview.IWVWebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVEVManager {
    public static class EmbedViewEntry {
        private final String className;
        private final ClassLoader classLoader;
        private final boolean global;

        EmbedViewEntry(String className, ClassLoader classLoader, boolean global) {
            this.className = className;
            this.classLoader = classLoader;
            this.global = global;
        }

        public String getClassName() {
            return className;
        }

        public ClassLoader getClassLoader() {
            return classLoader;
        }

        public boolean isGlobal() {
            return global;
        }
    }

    private static final Map<String, EmbedViewEntry> views = new ConcurrentHashMap<>();

    public static void registerEmbedView(String type, Class<? extends BaseEmbedView> clazz, boolean global) {
        if (type != null && clazz != null) {
            views.put(type, new EmbedViewEntry(clazz.getName(), clazz.getClassLoader(), global));
        }
    }

    public static EmbedViewEntry getEv(String type) {
        return type == null ? null : views.get(type);
    }

    /** Makes the embedded view of a registered type for a page; null if the type is unknown. */
    public static BaseEmbedView createEV(String type, String id, IWVWebView webView, EmbedViewConfig params) {
        EmbedViewEntry entry = getEv(type);
        if (entry == null) {
            return null;
        }
        try {
            ClassLoader loader = entry.getClassLoader();
            Class<?> clazz = loader == null ? Class.forName(entry.getClassName()) : loader.loadClass(entry.getClassName());
            BaseEmbedView ev = (BaseEmbedView) clazz.getDeclaredConstructor().newInstance();
            ev.init(id, type, webView, params);
            if (webView != null && id != null) {
                webView.addJsObject(id, ev);
            }
            return ev;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
