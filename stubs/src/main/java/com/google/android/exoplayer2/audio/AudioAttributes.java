// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.audio;

public final class AudioAttributes {
    public final int contentType;
    public final int usage;

    private AudioAttributes(int contentType, int usage) {
        this.contentType = contentType;
        this.usage = usage;
    }

    /**
     * The usage field is ignored and every content type other than 1 becomes music, whereas
     * ExoPlayer passes both values through.
     */
    public android.media.AudioAttributes toPlatform() {
        return new android.media.AudioAttributes.Builder()
                .setContentType(contentType == 1 ? android.media.AudioAttributes.CONTENT_TYPE_SPEECH : android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                .build();
    }

    public static final class Builder {
        private int contentType = 2;
        private int usage = 1;

        public Builder setContentType(int contentType) { this.contentType = contentType; return this; }

        public Builder setUsage(int usage) { this.usage = usage; return this; }

        public AudioAttributes build() { return new AudioAttributes(contentType, usage); }
    }
}
