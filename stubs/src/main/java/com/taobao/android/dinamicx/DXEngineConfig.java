// Stand-in for the DinamicX card renderer: engine settings of one business.
package com.taobao.android.dinamicx;

/**
 * Only the business type and downgrade type are kept, while DinamicX's builder offers many more
 * engine settings.
 */
public class DXEngineConfig {
    public final String bizType;
    public final int downgradeType;

    DXEngineConfig(Builder b) {
        bizType = b.bizType;
        downgradeType = b.downgradeType;
    }

    public static class Builder {
        final String bizType;
        int downgradeType;

        public Builder(String bizType) {
            this.bizType = bizType;
        }

        public Builder withDowngradeType(int type) {
            downgradeType = type;
            return this;
        }

        public DXEngineConfig build() {
            return new DXEngineConfig(this);
        }
    }
}
