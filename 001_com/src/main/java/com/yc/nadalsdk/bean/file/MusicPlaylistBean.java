/*
 * Pairs a playlist name with the names of its music entries, which Gson maps to the keys
 * playlistName and musicList. The constructor stores the caller's list itself, not a copy, so
 * later edits to that list show up here.
 */
package com.yc.nadalsdk.bean.file;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @描述: 歌单及歌单中的音乐数据
 */
public class MusicPlaylistBean {

    @SerializedName("playlistName")
    private String playlistName;
    @SerializedName("musicList")
    private List<String> musicList;

    public MusicPlaylistBean(String playlistName, List<String> musicList) {
        this.playlistName = playlistName;
        this.musicList = musicList;
    }

    public List<String> getMusicList() {
        return musicList;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setMusicList(@NonNull List<String> musicList) {
        this.musicList = musicList;
    }

    public void setPlaylistName(@NonNull String playlistName) {
        this.playlistName = playlistName;
    }
}
