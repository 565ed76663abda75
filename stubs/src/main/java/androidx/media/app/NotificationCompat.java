// Stand-in for androidx.media's media notification style (not served): called members only; the
// notification is built as a plain one, with the compact actions and session token kept.
package androidx.media.app;

import android.support.v4.media.session.MediaSessionCompat;

public class NotificationCompat {
    public static class MediaStyle extends androidx.core.app.NotificationCompat.Style {
        int[] compactActions = new int[0];
        MediaSessionCompat.Token token;

        public MediaStyle() {
        }

        public MediaStyle setShowActionsInCompactView(int... actions) {
            compactActions = actions;
            return this;
        }

        public MediaStyle setMediaSession(MediaSessionCompat.Token token) {
            this.token = token;
            return this;
        }
    }
}
