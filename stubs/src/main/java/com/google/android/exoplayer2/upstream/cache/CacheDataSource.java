// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;
import java.util.Collections;
import java.util.Map;

public class CacheDataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    /**
     * The cache and flags are only stored here, and no data is read or written through a cache as
     * in ExoPlayer.
     */
    public static final class Factory implements DataSource.Factory {
        private Cache cache;
        private DataSource.Factory upstream;
        private int flags;

        public Factory setCache(Cache cache) { this.cache = cache; return this; }

        public Factory setUpstreamDataSourceFactory(DataSource.Factory upstream) { this.upstream = upstream; return this; }

        public Factory setFlags(int flags) { this.flags = flags; return this; }

        @Override
        public Map<String, String> getRequestHeaders() {
            return upstream == null ? Collections.emptyMap() : upstream.getRequestHeaders();
        }
    }
}
