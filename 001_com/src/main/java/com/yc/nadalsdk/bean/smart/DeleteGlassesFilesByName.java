/*
 * Gson-mapped holder for one file name, sent under the key filesName. The constants give the three
 * delete results: failed (0), succeeded (1), and file not found so nothing had to be deleted (2).
 */
package com.yc.nadalsdk.bean.smart;

import com.google.gson.annotations.SerializedName;

public class DeleteGlassesFilesByName {

    //删除结果：删除失败
    public static final int DELETE_FAIL = 0;
    //删除结果：删除成功
    public static final int DELETE_SUCCESS = 1;
    //删除结果：文件不存在，无需删除
    public static final int FILE_NOT_EXIST = 2;

    /**
     * 文件名称，部分回复成功后携带此字段的文件名称
     */
    @SerializedName("filesName")
    private String filesName;

    /**
     * The no-argument constructor leaves filesName null, and a default Gson then leaves the key
     * out of the JSON.
     */
    public DeleteGlassesFilesByName(String filesName) {
        this.filesName = filesName;
    }

    public DeleteGlassesFilesByName() {
    }

    public String getFilesName() {
        return filesName;
    }

    /**
     * @param filesName 文件名称，部分回复成功后携带此字段的文件名称
     */
    public void setFilesName(String filesName) {
        this.filesName = filesName;
    }
}
