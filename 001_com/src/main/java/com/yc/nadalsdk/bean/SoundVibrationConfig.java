/*
 * Carries sound and vibration settings: two switch values and a volume level. Each starts at -1,
 * so a field that is never set differs from a real 0.
 */
package com.yc.nadalsdk.bean;

import androidx.annotation.IntRange;

import com.google.gson.annotations.SerializedName;
import com.yc.nadalsdk.annotation.SwitchState;

public class SoundVibrationConfig {
    /**
     * 媒体声音开关
     **/
    @SerializedName("mediaAudioEnable")
    private int mediaAudioEnable = -1;

    /**
     * 静音模式开关
     **/
    @SerializedName("muteModeEnable")
    private int muteModeEnable = -1;

    /**
     * 模块媒体声音音量级别(范围从0到15)
     **/
    @SerializedName("volume")
    private int volume = -1;

    public int getMediaAudioEnable() {
        return mediaAudioEnable;
    }

    public void setMediaAudioEnable(@SwitchState int mediaAudioEnable) {
        this.mediaAudioEnable = mediaAudioEnable;
    }

    public int getMuteModeEnable() {
        return muteModeEnable;
    }

    public void setMuteModeEnable(@SwitchState int muteModeEnable) {
        this.muteModeEnable = muteModeEnable;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(@IntRange(from = -1, to = 15) int volume) {
        this.volume = volume;
    }
}
