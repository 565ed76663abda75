// Stand-in for androidx.media's MediaSessionCompat (not served): called members only, over the
// platform's android.media.session.MediaSession.
package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    private final MediaSession session;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
    }

    public void setCallback(final Callback callback) {
        // Only these six calls are forwarded; platform calls such as onStop or onSkipToNext reach
        // no compat method in this stub, unlike androidx, whose Callback receives them.
        session.setCallback(callback == null ? null : new MediaSession.Callback() {
            @Override public void onPlay() { callback.onPlay(); }
            @Override public void onPause() { callback.onPause(); }
            @Override public void onRewind() { callback.onRewind(); }
            @Override public void onFastForward() { callback.onFastForward(); }
            @Override public void onSeekTo(long pos) { callback.onSeekTo(pos); }
            @Override public void onCustomAction(String action, Bundle extras) { callback.onCustomAction(action, extras); }
        });
    }

    public void setActive(boolean active) {
        session.setActive(active);
    }

    public boolean isActive() {
        return session.isActive();
    }

    public void setSessionActivity(PendingIntent pi) {
        session.setSessionActivity(pi);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        session.setMetadata(metadata == null ? null : (MediaMetadata) metadata.getMediaMetadata());
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        session.setPlaybackState(state == null ? null : (PlaybackState) state.getPlaybackState());
    }

    public Token getSessionToken() {
        // Each call makes a new Token, and Token here has no equals, so two tokens never compare
        // equal; androidx's Token compares by the token it wraps.
        return new Token(session.getSessionToken());
    }

    public void release() {
        session.release();
    }

    public static final class Token {
        private final MediaSession.Token token;

        Token(MediaSession.Token token) {
            this.token = token;
        }

        /** The platform token this wraps. */
        public Object getToken() {
            return token;
        }
    }

    public abstract static class Callback {
        public void onPlay() {}
        public void onPause() {}
        public void onRewind() {}
        public void onFastForward() {}
        public void onSeekTo(long pos) {}
        public void onCustomAction(String action, Bundle extras) {}
    }
}
