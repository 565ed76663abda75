// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.upstream.DataSource;

public class DefaultMediaSourceFactory {
    public final DataSource.Factory dataSourceFactory;

    public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) { this.dataSourceFactory = dataSourceFactory; }
}
