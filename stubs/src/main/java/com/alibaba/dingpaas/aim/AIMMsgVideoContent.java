// Stand-in for the IM (DingPaaS AIM) SDK: video content.
package com.alibaba.dingpaas.aim;

public class AIMMsgVideoContent implements java.io.Serializable {
    public String localPath;
    public String uploadPath;
    public String mimeType;
    public String url;
    public String mediaId;
    public String fileType;
    public String fileName;
    public int width;
    public int height;
    public long size;
    public long duration;
    public String coverLocalPath;
    public String coverUploadPath;
    public String coverUrl;
    public String coverMediaId;
    public AIMMsgImageFileType coverFileType = AIMMsgImageFileType.IMAGE_FILE_TYPE_UNKNOWN;
    public String coverMimeType;
    public int coverWidth;
    public int coverHeight;
}
