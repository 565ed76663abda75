/*
 * Carries a playlist delete request: a deleteType int plus a playlist name and a music name, all
 * serialized by Gson under the annotated keys. No constants for deleteType are defined here and no
 * field is checked, so callers supply values the receiver accepts.
 */
package com.yc.nadalsdk.bean.file;

import com.google.gson.annotations.SerializedName;

/**
 * @描述 删除歌单的请求数据
 */
public class MusicPlaylistDeleteBean {
    @SerializedName("deleteType")
    private int deleteType;
    @SerializedName("playlistName")
    private String playlistName;
    @SerializedName("musicName")
    private String musicName;

    public MusicPlaylistDeleteBean(int deleteType, String playlistName, String musicName) {
        this.deleteType = deleteType;
        this.playlistName = playlistName;
        this.musicName = musicName;
    }

    /**
     * Leaves deleteType 0 and both names null.
     */
    public MusicPlaylistDeleteBean() {

    }

    public int getDeleteType() {
        return deleteType;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }
}
