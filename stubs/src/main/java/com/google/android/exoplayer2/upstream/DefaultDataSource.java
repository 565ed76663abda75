// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import java.util.Map;

public class DefaultDataSource {
    public static final class Factory implements DataSource.Factory {
        private final DataSource.Factory upstream;

        public Factory(Context context, DataSource.Factory upstream) { this.upstream = upstream; }

        @Override
        public Map<String, String> getRequestHeaders() { return upstream.getRequestHeaders(); }
    }
}
