// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import java.io.File;

/** A cache folder; its size is what the files in it take. */
public class SimpleCache implements Cache {
    private final File dir;
    private boolean released;

    public SimpleCache(File dir, LeastRecentlyUsedCacheEvictor evictor, StandaloneDatabaseProvider provider) {
        this.dir = dir;
        dir.mkdirs();
    }

    @Override
    public long getCacheSpace() {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) total += f.length();
        return total;
    }

    @Override
    public void release() {
        if (released) throw new IllegalStateException("released");
        released = true;
    }
}
