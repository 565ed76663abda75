// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    /**
     * ExoPlayer's MediaItem has no such field; it keeps the URI in its local configuration
     * instead.
     */
    public final Uri uri;

    private MediaItem(Uri uri) { this.uri = uri; }

    public static MediaItem fromUri(String uri) { return new MediaItem(Uri.parse(uri)); }

    public static MediaItem fromUri(Uri uri) { return new MediaItem(uri); }

    public static final class Builder {
        private Uri uri;

        public Builder setUri(Uri uri) { this.uri = uri; return this; }

        public Builder setUri(String uri) { this.uri = uri == null ? null : Uri.parse(uri); return this; }

        public MediaItem build() { return new MediaItem(uri); }
    }
}
