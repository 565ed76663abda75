/*
 * Carries the description of a file message: local path, display name, type, media id, MIME type,
 * URL and size in bytes. It is a Serializable data holder with public fields and matching getters,
 * and it does no validation or derivation between fields.
 */
package com.alibaba.dingpaas.aim;

import java.io.Serializable;

/** 文件消息内容 */
public final class AIMMsgFileContent implements Serializable {
    /** 本地文件路径：在发送消息时填入 */
    public String localPath;

    /** 文件名，可用于显示以及机器人解析 */
    public String fileName;

    /** 文件类型，后缀提取，不需要带“.” */
    public String fileType;

    /** 文件 mediaId */
    public String mediaId;

    /** 文件 mimeType */
    public String mimeType;

    /** 文件url */
    public String url;

    /** 文件大小，单位为字节 */
    public long fileSize;

    /**
     * Fixed serial version; changing it breaks deserialization of data written with the current
     * value.
     */
    private static final long serialVersionUID = 3920819233254752589L;

    /**
     * Only fileSize is set explicitly, to 0; all string fields start as null until assigned.
     */
    public AIMMsgFileContent() {
        this.fileSize = 0;
    }

    /**
     * Assigns each argument as given, without checks, so a negative fileSize or a fileType that
     * includes the dot is accepted.
     */
    public AIMMsgFileContent(String localPath, String fileName, String fileType, String mediaId, String mimeType, String url, long fileSize) {
        this.localPath = localPath;
        this.fileName = fileName;
        this.fileType = fileType;
        this.mediaId = mediaId;
        this.mimeType = mimeType;
        this.url = url;
        this.fileSize = fileSize;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFileType() {
        return this.fileType;
    }

    public String getMediaId() {
        return this.mediaId;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getUrl() {
        return this.url;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    @Override
    public String toString() {
        // Prints every field by name, including localPath, with null values shown as null.
        return "AIMMsgFileContent{" + "localPath=" + this.localPath + ","  + "fileName=" + this.fileName + ","  + "fileType=" + this.fileType + ","  + "mediaId=" + this.mediaId + ","  + "mimeType=" + this.mimeType + ","  + "url=" + this.url + ","  + "fileSize=" + this.fileSize + "}";
    }
}
