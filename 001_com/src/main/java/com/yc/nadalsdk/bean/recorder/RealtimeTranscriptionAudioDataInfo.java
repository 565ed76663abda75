/*
 * Carries one chunk of real-time audio for transcription: its byte count and the encoded bytes,
 * mapped by Gson to the annotated keys. dataLength is stored apart from the array and is never
 * checked against audioData.length.
 */
package com.yc.nadalsdk.bean.recorder;

import com.google.gson.annotations.SerializedName;

/**
 * @描述 实时音频数据流
 */
public class RealtimeTranscriptionAudioDataInfo {
    @SerializedName("dataLength")
    private int dataLength;//字节长度
    /**
     * At 16 kbps and 20 ms per frame, one frame is 16000 × 0.02 / 8 = 40 bytes.
     */
    @SerializedName("audioData")
    private byte[] audioData;//音频数据，格式为opus，单声道，16kHz带宽，16k码率，20ms/Frame编码，持续有数据

    public RealtimeTranscriptionAudioDataInfo(int dataLength, byte[] audioData) {
        this.dataLength = dataLength;
        this.audioData = audioData;
    }

    public RealtimeTranscriptionAudioDataInfo() {

    }

    public byte[] getAudioData() {
        return audioData;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }
}
