// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.database;

import android.content.Context;

public class StandaloneDatabaseProvider {
    public StandaloneDatabaseProvider(Context context) { }
}
