// Stand-in for the Unicorn (Weex 2) renderer: the image provider slot.
package io.unicorn.plugin.image;

public class ExternalAdapterImage {
    private static final ExternalAdapterImage INSTANCE = new ExternalAdapterImage();
    private volatile Object provider;

    public static ExternalAdapterImage instance() {
        return INSTANCE;
    }

    public Object getProvider() {
        return provider;
    }

    public void installProvider(Object p) {
        provider = p;
    }
}
