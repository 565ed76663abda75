// Stand-in for the OPPO (HeyTap) ad SDK: a material file of a native ad.
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
