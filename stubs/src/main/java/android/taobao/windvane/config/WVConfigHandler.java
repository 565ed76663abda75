// Stand-in for the WindVane SDK: a remotely updatable config block of the container; here it keeps the last value given.
package android.taobao.windvane.config;

public abstract class WVConfigHandler {
    private volatile boolean inited;
    private volatile String value;

    public void init() {
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    public void update(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
