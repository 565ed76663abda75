// Stand-in for the DinamicX card renderer: process-wide engine set-up (custom widgets, image loader, services).
package com.taobao.android.dinamicx;

import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;
import com.taobao.android.dinamicx.widget.IDXWebImageInterface;

public class DXGlobalInitConfig {
    public final DXLongSparseArray<IDXBuilderWidgetNode> widgetMap;
    public final IDXWebImageInterface webImageInterface;

    DXGlobalInitConfig(Builder b) {
        widgetMap = b.widgetMap;
        webImageInterface = b.webImageInterface;
    }

    public static class Builder {
        DXLongSparseArray<IDXBuilderWidgetNode> widgetMap = new DXLongSparseArray<>();
        IDXWebImageInterface webImageInterface;
        Object richTextImage, hardware, appMonitor, remoteLog, downloader, umbrella;

        public Builder withDxWidgetMap(DXLongSparseArray<IDXBuilderWidgetNode> map) { if (map != null) widgetMap = map; return this; }
        public Builder withWebImageInterface(IDXWebImageInterface i) { webImageInterface = i; return this; }
        public Builder withRichTextImageInterface(Object i) { richTextImage = i; return this; }
        public Builder withHardwareInterface(Object i) { hardware = i; return this; }
        public Builder withAppMonitor(Object i) { appMonitor = i; return this; }
        public Builder withRemoteDebugLog(Object i) { remoteLog = i; return this; }
        public Builder withDxDownloader(Object i) { downloader = i; return this; }
        public Builder withUmbrellaImpl(Object i) { umbrella = i; return this; }

        /**
         * The builder stores the six service settings but build drops them, unlike DinamicX, whose
         * config hands them on to the engine.
         */
        public DXGlobalInitConfig build() {
            return new DXGlobalInitConfig(this);
        }
    }
}
