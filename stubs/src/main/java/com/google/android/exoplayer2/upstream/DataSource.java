// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import java.util.Map;

public interface DataSource {
    /** Builds sources; here it only tells which request headers to send. */
    interface Factory {
        Map<String, String> getRequestHeaders();
    }
}
