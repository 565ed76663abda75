// Stand-in for the Taku (TopOn) mediation SDK: the extended view roles of a self-rendered native ad (creative, privacy, permission, app info).
package com.anythink.nativead.api;

import android.view.View;
import java.util.List;

public class ATNativePrepareExInfo extends ATNativePrepareInfo {
    private List<View> creativeClickViewList;
    private List<View> privacyClickViewList;
    private List<View> permissionClickViewList;
    private List<View> appInfoClickViewList;

    public List<View> getCreativeClickViewList() { return creativeClickViewList; }
    public void setCreativeClickViewList(List<View> l) { creativeClickViewList = l; }
    public List<View> getPrivacyClickViewList() { return privacyClickViewList; }
    public void setPrivacyClickViewList(List<View> l) { privacyClickViewList = l; }
    public List<View> getPermissionClickViewList() { return permissionClickViewList; }
    public void setPermissionClickViewList(List<View> l) { permissionClickViewList = l; }
    public List<View> getAppInfoClickViewList() { return appInfoClickViewList; }
    public void setAppInfoClickViewList(List<View> l) { appInfoClickViewList = l; }
}
