// Stand-in for the Phenix image library: its set-up chain (context, disk cache, build). Images in
// this app load through Glide, so Phenix only keeps its settings.
package com.taobao.phenix.intf;

import android.content.Context;

public class Phenix {
    public static class DiskCacheBuilder {
        private Object supplier;

        public DiskCacheBuilder with(Object supplier) {
            this.supplier = supplier;
            return this;
        }
    }

    private static final Phenix INSTANCE = new Phenix();
    private Context context;
    private final DiskCacheBuilder diskCacheBuilder = new DiskCacheBuilder();
    private boolean built;

    public static Phenix instance() {
        return INSTANCE;
    }

    public Phenix with(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
        return this;
    }

    public DiskCacheBuilder diskCacheBuilder() {
        return diskCacheBuilder;
    }

    public synchronized void build() {
        built = true;
    }

    public boolean isBuilt() {
        return built;
    }
}
