// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import java.util.HashMap;
import java.util.Map;

public class DefaultHttpDataSource {
    /**
     * Only holds headers; ExoPlayer's factory builds HTTP data sources.
     */
    public static final class Factory implements DataSource.Factory {
        private final Map<String, String> headers = new HashMap<>();

        public Factory setDefaultRequestProperties(Map<String, String> properties) {
            headers.clear();
            headers.putAll(properties);
            return this;
        }

        @Override
        public Map<String, String> getRequestHeaders() { return headers; }
    }
}
