/*
 * Contract for a media player. It takes listeners, a data source with headers and a surface, and
 * lifecycle calls from prepare through start, pause, seek, reset and destroy. It reports identity,
 * duration, position and video size, and also offers string properties, callExtra and volume.
 */
package com.uc.media;

import android.content.Context;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;

public interface MediaPlayer {

  void addListener(PlayerListener listener);

  void removeListener(PlayerListener listener);

  void setStatusListener(StatusListener listener);

  void setDataSource(Context context, DataSource dataSource) throws IOException;

  DataSource getDataSource();

  void setSurface(Surface surface);

  void prepare();

  boolean isPrepared();

  void start();

  void pause();

  void seekTo(long seekPosition);

  void setHeaders(HashMap headers);

  void reset();

  void destroy();

  int getType();

  int getID();

  boolean isReleased();

  void setProperty(String key, String value);

  String getProperty(String key, String def);

  int getDuration();

  int getCurrentPosition();

  int getVideoWidth();

  int getVideoHeight();

  Object callExtra(String s, Object val);

  void setVolume(float leftVolume, float rightVolume);
}
