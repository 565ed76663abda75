// Stand-in for the Taku (TopOn) mediation SDK: base of every ad object an adapter hands back.
package com.anythink.core.api;

public abstract class BaseAd {
    public void destroy() {
    }
}
