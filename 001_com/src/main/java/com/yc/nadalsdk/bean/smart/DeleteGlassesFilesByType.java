/*
 * Gson-mapped flags that choose which whole media groups to delete: all photos, all audio
 * recordings and all video recordings. Each flag is an int set to DELETE_NO (0) or DELETE_YES (1).
 * Every flag starts at 0, so a group whose setter is never called is left untouched.
 */
package com.yc.nadalsdk.bean.smart;

import androidx.annotation.IntRange;

import com.google.gson.annotations.SerializedName;

public class DeleteGlassesFilesByType {

    //删除类型：不删除
    public static final int DELETE_NO = 0;
    //删除类型：删除
    public static final int DELETE_YES = 1;

    /**
     * 删除全部照片，取值范围：0、1
     **/
    @SerializedName("totalPictures")
    private int totalPictures;

    /**
     * 删除全部录音，取值范围：0、1
     **/
    @SerializedName("totalRecordAudio")
    private int totalRecordAudio;

    /**
     * 删除全部录像，取值范围：0、1
     **/
    @SerializedName("totalRecordVideo")
    private int totalRecordVideo;

    public int getTotalPictures() {
        return totalPictures;
    }

    public int getTotalRecordAudio() {
        return totalRecordAudio;
    }

    public int getTotalRecordVideo() {
        return totalRecordVideo;
    }

    /**
     * @param totalPictures 删除全部照片，取值范围：0、1
     */
    public void setTotalPictures(@IntRange(from = DELETE_NO, to = DELETE_YES) int totalPictures) {
        this.totalPictures = totalPictures;
    }

    public void setTotalRecordAudio(@IntRange(from = DELETE_NO, to = DELETE_YES) int totalRecordAudio) {
        this.totalRecordAudio = totalRecordAudio;
    }

    public void setTotalRecordVideo(@IntRange(from = DELETE_NO, to = DELETE_YES) int totalRecordVideo) {
        this.totalRecordVideo = totalRecordVideo;
    }
}
