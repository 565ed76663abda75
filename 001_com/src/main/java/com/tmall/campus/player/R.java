package com.tmall.campus.player;

public final class R {

    public static final class layout {

        public static int video_player_view;

        private layout() {
        }

        static {
            video_player_view = 2131559614;
        }
    }
}
