// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream.cache;

public interface Cache {
    long getCacheSpace();

    void release();
}
