// Stand-in for the WindVane SDK: the upload service the camera plugin uses for taken photos.
package android.taobao.windvane.extra.jsbridge;

import android.taobao.windvane.jsbridge.api.WVCamera;

public class TBUploadService extends WVCamera.UploadService {
}
