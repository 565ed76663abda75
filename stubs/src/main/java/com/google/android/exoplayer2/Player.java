// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;
    int PLAYBACK_SUPPRESSION_REASON_NONE = 0;
    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) { }

        default void onIsPlayingChanged(boolean isPlaying) { }

        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) { }

        default void onPlayerError(PlaybackException error) { }

        default void onRenderedFirstFrame() { }
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setMediaItem(MediaItem mediaItem);

    void setMediaItem(MediaItem mediaItem, long startPositionMs);

    void clearMediaItems();

    void prepare();

    void play();

    void pause();

    void stop();

    void release();

    void seekTo(long positionMs);

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    int getPlaybackState();

    int getPlaybackSuppressionReason();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getRepeatMode();

    void setRepeatMode(int repeatMode);

    float getVolume();

    void setVolume(float volume);

    void setPlaybackSpeed(float speed);
}
