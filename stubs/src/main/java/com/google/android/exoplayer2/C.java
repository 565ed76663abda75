// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int AUDIO_CONTENT_TYPE_SPEECH = 1;
    public static final int AUDIO_CONTENT_TYPE_MUSIC = 2;
    public static final int USAGE_MEDIA = 1;

    private C() { }
}
