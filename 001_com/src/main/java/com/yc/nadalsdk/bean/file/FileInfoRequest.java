/*
 * Wraps the single file name sent in a file-info request; with no setter, fileName changes only
 * through the constructor or Gson.
 */
package com.yc.nadalsdk.bean.file;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FileInfoRequest {
    @SerializedName("fileName")
    private String fileName;//文件名称

    public FileInfoRequest(@NonNull String fileName) {
        this.fileName = fileName;
    }

    public FileInfoRequest() {

    }

    public String getFileName() {
        return fileName;
    }
}
