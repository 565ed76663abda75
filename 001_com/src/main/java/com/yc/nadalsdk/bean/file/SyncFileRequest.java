/*
 * Describes a file to send in a sync: its type, name, full path and File object, each mapped by
 * Gson to its annotated key. The fields are set independently and nothing here keeps file,
 * fileName and absolutePath in step, so callers set all three for the same file.
 */
package com.yc.nadalsdk.bean.file;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.File;

public class SyncFileRequest {

    @SerializedName("fileType")
    private int fileType;//同步文件类型 如fileType = -1表示未指定文件类型
    @SerializedName("fileName")
    private String fileName;//文件名
    @SerializedName("absolutePath")
    private String absolutePath;//文件全路径
    @SerializedName("file")
    private File file;//通过文件路径构造的file文件

    public SyncFileRequest() {
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public File getFile() {
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setFile(@NonNull File file) {
        this.file = file;
    }

    public void setFileName(@NonNull String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
