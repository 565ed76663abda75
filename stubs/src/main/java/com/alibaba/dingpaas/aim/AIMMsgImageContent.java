// Stand-in for the IM (DingPaaS AIM) SDK: image content.
package com.alibaba.dingpaas.aim;

public class AIMMsgImageContent implements java.io.Serializable {
    public String localPath;
    public String uploadPath;
    public String mimeType;
    public String originalUrl;
    public String thumbnailUrl;
    public String blurredData;
    public String mediaId;
    public String fileName;
    public int width;
    public int height;
    public long size;
    public AIMMsgImageCompressType type = AIMMsgImageCompressType.IMAGE_COMPRESS_TYPE_UNKNOWN;
    public AIMMsgImageFileType fileType = AIMMsgImageFileType.IMAGE_FILE_TYPE_UNKNOWN;
}
