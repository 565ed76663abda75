// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The player the builder makes: one MediaPlayer per media item, events on the main thread. */
final class MediaPlayerExoPlayer implements ExoPlayer {
    private final Context context;
    private final DefaultMediaSourceFactory sourceFactory;
    private final AudioAttributes audioAttributes;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private MediaItem item;
    private long startPositionMs;
    private boolean prepared;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private float speed = 1f;
    private SurfaceHolder surfaceHolder;

    MediaPlayerExoPlayer(Context context, DefaultMediaSourceFactory sourceFactory, AudioAttributes audioAttributes) {
        this.context = context;
        this.sourceFactory = sourceFactory;
        this.audioAttributes = audioAttributes;
    }

    @Override public void addListener(Listener listener) { if (!listeners.contains(listener)) listeners.add(listener); }

    @Override public void removeListener(Listener listener) { listeners.remove(listener); }

    @Override public void setMediaItem(MediaItem mediaItem) { setMediaItem(mediaItem, 0L); }

    @Override
    public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        releasePlayer();
        this.item = mediaItem;
        this.startPositionMs = startPositionMs;
        setState(STATE_IDLE);
    }

    @Override public void clearMediaItems() { releasePlayer(); item = null; setState(STATE_IDLE); }

    @Override
    public void prepare() {
        if (item == null || item.uri == null || mediaPlayer != null) return;
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        try {
            if (audioAttributes != null) mp.setAudioAttributes(audioAttributes.toPlatform());
            Map<String, String> headers = sourceFactory == null || sourceFactory.dataSourceFactory == null
                    ? Collections.emptyMap() : sourceFactory.dataSourceFactory.getRequestHeaders();
            mp.setDataSource(context, item.uri, headers);
            if (surfaceHolder != null) mp.setDisplay(surfaceHolder);
            mp.setVolume(volume, volume);
            mp.setLooping(repeatMode != REPEAT_MODE_OFF);
            mp.setOnPreparedListener(p -> {
                prepared = true;
                if (startPositionMs > 0) p.seekTo((int) startPositionMs);
                applySpeed();
                setState(STATE_READY);
                if (playWhenReady) startPlayback();
            });
            mp.setOnCompletionListener(p -> {
                setState(STATE_ENDED);
                notifyPlaying(false);
            });
            mp.setOnInfoListener((p, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) for (Listener l : listeners) l.onRenderedFirstFrame();
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(STATE_BUFFERING);
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(STATE_READY);
                return false;
            });
            mp.setOnErrorListener((p, what, extra) -> {
                fail(new PlaybackException("MediaPlayer error " + what + "/" + extra, null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
                return true;
            });
            setState(STATE_BUFFERING);
            mp.prepareAsync();
        } catch (Exception e) {
            fail(new PlaybackException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        }
    }

    private void fail(PlaybackException error) {
        releasePlayer();
        main.post(() -> {
            setState(STATE_IDLE);
            for (Listener l : listeners) l.onPlayerError(error);
        });
    }

    private void startPlayback() {
        if (mediaPlayer == null || !prepared) return;
        mediaPlayer.start();
        notifyPlaying(true);
    }

    @Override public void play() { setPlayWhenReady(true); }

    @Override public void pause() { setPlayWhenReady(false); }

    @Override public void stop() { releasePlayer(); setState(STATE_IDLE); }

    @Override public void release() { releasePlayer(); listeners.clear(); }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            boolean wasPlaying = isPlaying();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            if (wasPlaying) notifyPlaying(false);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) setState(STATE_READY);
        } else {
            startPositionMs = positionMs;
        }
    }

    @Override public boolean getPlayWhenReady() { return playWhenReady; }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (Listener l : listeners) l.onPlayWhenReadyChanged(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
        }
        if (playWhenReady) {
            startPlayback();
        } else if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyPlaying(false);
        }
    }

    @Override public int getPlaybackState() { return state; }

    /**
     * Always NONE here; ExoPlayer reports a reason such as a transient loss of audio focus.
     */
    @Override public int getPlaybackSuppressionReason() { return PLAYBACK_SUPPRESSION_REASON_NONE; }

    @Override public boolean isPlaying() { return mediaPlayer != null && prepared && mediaPlayer.isPlaying(); }

    @Override public long getCurrentPosition() { return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : startPositionMs; }

    @Override
    public long getDuration() {
        if (mediaPlayer == null || !prepared) return C.TIME_UNSET;
        int d = mediaPlayer.getDuration();
        return d < 0 ? C.TIME_UNSET : d;
    }

    @Override public int getRepeatMode() { return repeatMode; }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
    }

    @Override public float getVolume() { return volume; }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    private void applySpeed() {
        if (mediaPlayer == null || !prepared) return;
        try {
            boolean playing = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!playing) mediaPlayer.pause();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        // The holder is only handed to MediaPlayer; ExoPlayer also registers a SurfaceHolder
        // callback to follow the surface being created and destroyed.
        surfaceHolder = holder;
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        for (Listener l : listeners) l.onPlaybackStateChanged(newState);
    }

    private void notifyPlaying(boolean playing) {
        for (Listener l : listeners) l.onIsPlayingChanged(playing);
    }
}
