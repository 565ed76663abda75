// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.view.SurfaceHolder;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

public interface ExoPlayer extends Player {

    void setVideoSurfaceHolder(SurfaceHolder holder);

    final class Builder {
        private final Context context;
        private DefaultMediaSourceFactory mediaSourceFactory;
        private AudioAttributes audioAttributes;
        private boolean handleAudioBecomingNoisy;

        public Builder(Context context) { this.context = context; }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory factory) { this.mediaSourceFactory = factory; return this; }

        public Builder setAudioAttributes(AudioAttributes attributes, boolean handleAudioFocus) { this.audioAttributes = attributes; return this; }

        public Builder setHandleAudioBecomingNoisy(boolean handle) { this.handleAudioBecomingNoisy = handle; return this; }

        /**
         * The handleAudioFocus flag and setHandleAudioBecomingNoisy are dropped here; ExoPlayer
         * would manage audio focus and pause when audio becomes noisy.
         */
        public ExoPlayer build() { return new MediaPlayerExoPlayer(context, mediaSourceFactory, audioAttributes); }
    }
}
