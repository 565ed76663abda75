/*
 * Describes one entry of a device file listing: its type, size and name, mapped by Gson to the
 * annotated JSON keys. Compare type with TYPE_DIRECTORY and TYPE_FILE; any other int is stored as
 * given.
 */
package com.yc.nadalsdk.bean.file;

import com.google.gson.annotations.SerializedName;

public class FileInfoBase {
    @SerializedName("type")
    private int type;//文件类型 0：文件夹 1：普通文件
    @SerializedName("fileSize")
    private long fileSize;//文件大小
    @SerializedName("name")
    private String name;//如果是文件夹就是文件名，如果是音频文件就是如:20201127234709_M1729

    public static final int TYPE_DIRECTORY = 0;
    public static final int TYPE_FILE = 1;

    public FileInfoBase(int type, long fileSize, String name) {
        this.type = type;
        this.fileSize = fileSize;
        this.name = name;
    }

    /**
     * Leaves type at 0, which equals TYPE_DIRECTORY, until it is set.
     */
    public FileInfoBase() {

    }

    public long getFileSize() {
        return fileSize;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
