/*
 * Builds the feed's photo adapter by hand in a RecyclerView on the support host page, binds one
 * post whose only media is a video, and drives play and pause through the adapter's position-based
 * calls. The media player shadow gets a provider so that every clip prepares and reports a first
 * rendered frame, and that frame is what lets the cover be hidden.
 */
package com.tmall.campus.player;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.campus.home.HomeTestSupport;
import com.tmall.campus.ui.bean.PostInfo;
import com.tmall.campus.ui.widget.community.PostPhotoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A post's single video in the feed (PostPhotoAdapter, as FindPartnerView hosts it)
 * plays in its VideoPlayerView through the player pool; the cover gives way at the first frame; pausing stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedVideoPlayTest extends HomeTestSupport {

    /**
     * Searches depth-first for the first VideoPlayerView under v, including v itself. It returns
     * null when the tree holds none, and the loop ends at once on a view that is not a ViewGroup.
     */
    private static VideoPlayerView player(View v) {
        if (v instanceof VideoPlayerView) return (VideoPlayerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            VideoPlayerView p = player(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    @Test
    public void postVideoPlaysAndPauses() throws Exception {
        start();
        // The host's media player knows any clip as 3 s long and renders its first frame 100 ms in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3_000, 0);
            info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        AppCompatActivity feed = page();
        RecyclerView list = new RecyclerView(feed);
        list.setLayoutManager(new LinearLayoutManager(feed));
        PostPhotoAdapter adapter = new PostPhotoAdapter();
        list.setAdapter(adapter);
        feed.setContentView(list);
        String clip = "https://files.example/posts/clip.mp4";
        adapter.setData(Collections.singletonList(new PostInfo.MediaInfo("720", "1280", null, null,
                "https://img.example/cover.jpg?tmxy=720x1280", "https://img.example/cover.jpg?tmxy=720x1280", "VID", null, clip,
                new PostInfo.VidInfo(null, "3", "1280", "720", null, null))));
        // The row is bound and laid out only after the main looper runs, so the test waits before
        // reading child 0.
        waitFor(() -> list.getChildCount() > 0);
        View item = list.getChildAt(0);
        VideoPlayerView view = player(item);
        assertNotNull("no video player in the post", view);

        adapter.playVideoAtPosition(0, list);
        waitFor(view::isPlaying);
        assertTrue("the clip does not play", view.isPlaying());
        assertEquals(clip, view.getCurrentUrl());
        // The rendering-start info is scheduled 100 ms into playback, so the cover can only go
        // away after that much looper time has passed.
        idle(() -> item.findViewById(com.tmall.campus.ui.R.id.iv_photo).getVisibility() == View.GONE);
        assertEquals("the cover stayed over the video", View.GONE, item.findViewById(com.tmall.campus.ui.R.id.iv_photo).getVisibility());

        // Uses the same position and list as the play call, so it targets the player that was
        // started.
        adapter.pauseVideoAtPosition(0, list);
        waitFor(() -> !view.isPlaying());
        assertFalse("the clip did not pause", view.isPlaying());
    }
}
