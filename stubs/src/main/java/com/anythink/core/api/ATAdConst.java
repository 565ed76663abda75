// Stand-in for the Taku (TopOn) mediation SDK: constants adapters use.
package com.anythink.core.api;

public class ATAdConst {
    public enum CURRENCY {
        USD,
        RMB,
        RMB_CENT
    }
}
