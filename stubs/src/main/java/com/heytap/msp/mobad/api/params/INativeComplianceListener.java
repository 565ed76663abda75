// Stand-in for the OPPO (HeyTap) ad SDK: taps on compliance views.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public interface INativeComplianceListener {
    void onClick(View view);

    void onClose();
}
