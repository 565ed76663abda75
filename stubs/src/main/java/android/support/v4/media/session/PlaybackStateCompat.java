// Stand-in for androidx.media's PlaybackStateCompat (not served): called members only, over the
// platform's android.media.session.PlaybackState.
package android.support.v4.media.session;

import android.media.session.PlaybackState;

public final class PlaybackStateCompat {
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_REWIND = PlaybackState.ACTION_REWIND;
    public static final long ACTION_FAST_FORWARD = PlaybackState.ACTION_FAST_FORWARD;
    public static final long ACTION_SEEK_TO = PlaybackState.ACTION_SEEK_TO;
    public static final long ACTION_PLAY_PAUSE = PlaybackState.ACTION_PLAY_PAUSE;

    private final PlaybackState state;

    PlaybackStateCompat(PlaybackState state) {
        this.state = state;
    }

    /** The platform state this wraps. */
    public Object getPlaybackState() {
        return state;
    }

    public static final class CustomAction {
        final PlaybackState.CustomAction action;

        CustomAction(PlaybackState.CustomAction action) {
            this.action = action;
        }

        public static final class Builder {
            private final PlaybackState.CustomAction.Builder builder;

            public Builder(String action, CharSequence name, int icon) {
                builder = new PlaybackState.CustomAction.Builder(action, name, icon);
            }

            public CustomAction build() {
                return new CustomAction(builder.build());
            }
        }
    }

    public static final class Builder {
        private final PlaybackState.Builder builder = new PlaybackState.Builder();

        public Builder setState(int state, long position, float playbackSpeed) {
            builder.setState(state, position, playbackSpeed);
            return this;
        }

        public Builder setActions(long actions) {
            builder.setActions(actions);
            return this;
        }

        public Builder addCustomAction(CustomAction action) {
            // A null action throws NullPointerException here, whereas androidx rejects it with
            // IllegalArgumentException.
            builder.addCustomAction(action.action);
            return this;
        }

        public PlaybackStateCompat build() {
            return new PlaybackStateCompat(builder.build());
        }
    }
}
