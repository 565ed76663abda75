// Stand-in for the WindVane SDK: the server environments.
package android.taobao.windvane.config;

public enum EnvEnum {
    ONLINE(0, "m"), PRE(1, "wapa"), DAILY(2, "waptest");

    private final int key;
    private final String value;

    EnvEnum(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
