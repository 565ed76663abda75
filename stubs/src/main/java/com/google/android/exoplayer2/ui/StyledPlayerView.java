// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): called members only,
// playing through android.media.MediaPlayer.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

/** A surface for the player's video; no controls are drawn. */
public class StyledPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private Player player;
    private boolean useController = true;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public StyledPlayerView(Context context) { this(context, null); }

    public StyledPlayerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public StyledPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Player getPlayer() { return player; }

    public void setPlayer(Player player) {
        if (this.player == player) return;
        if (this.player instanceof ExoPlayer) ((ExoPlayer) this.player).setVideoSurfaceHolder(null);
        this.player = player;
        if (player instanceof ExoPlayer) ((ExoPlayer) player).setVideoSurfaceHolder(surfaceView.getHolder());
    }

    public boolean getUseController() { return useController; }

    /**
     * Only stored here, since no controller is drawn, unlike ExoPlayer, which shows or hides its
     * controls.
     */
    public void setUseController(boolean useController) { this.useController = useController; }

    public int getResizeMode() { return resizeMode; }

    /**
     * Only stored here, and the surface always fills the view, whereas ExoPlayer applies the mode
     * to the video.
     */
    public void setResizeMode(int resizeMode) { this.resizeMode = resizeMode; }
}
