// Stand-in for the Taku (TopOn) mediation SDK: base of a native network adapter (loaded by class name from the unit config).
package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
}
