/*
 * Declares what a video controller needs from its host: listener registration, fullscreen and
 * playback state, the video's on-screen rect and scale limits, the owning web contents and view,
 * touch forwarding and source URL.
 */
package com.uc.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

public interface MediaControllerContainer {
  void addListener(ContainerListener listener);

  void removeListener(ContainerListener listener);

  boolean isFullscreen();

  int getState();

  boolean isPlaying();

  int getCurrentPosition();

  Rect getVideoRect();

  float getScale();

  float getMinScale();

  org.chromium.content_public.browser.h0 getWebContents();

  ViewGroup getContainerView();

  Context getContext();

  void hideController();

  boolean onTouchEvent(MotionEvent event);

  void setDataSource(String url);
}
