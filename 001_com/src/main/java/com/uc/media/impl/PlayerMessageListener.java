/*
 * Turns string-named player messages into state changes and callbacks on the wrapped player, which
 * each branch casts to MediaPlayerBasic. onPrepared and onVideoSizeChanged write the player's
 * fields before notifying, so listeners read the new values. The other known names only notify,
 * and any unknown name goes to notifyMessage with all its arguments.
 */
package com.uc.media.impl;

import com.uc.media.MediaPlayer;
import com.uc.media.annotation.KeepForRuntime;
import com.uc.media.util.MediaLog;

public class PlayerMessageListener {
  public final PluginPlayer player;

  public PlayerMessageListener(PluginPlayer player) {
    this.player = player;
  }

  @KeepForRuntime
  public void onMessage(String method, int arg, int arg1, Object obj) {
    switch (method) {
      case "onPrepared":
        MediaPlayerBasic bp = (MediaPlayerBasic) this.player;
        bp.state = 4;
        bp.prepared = true;
        bp.duration = arg;
        // A non-positive duration becomes -1, so both 0 and -5 are stored as -1.
        if (arg <= 0) {
          bp.duration = -1;
        }

        MediaLog.log(4, "MediaPlayerBasic", "onPrepared - width/height/duration = " +
                                            bp.videoWidth +
                                            "/" +
                                            bp.videoHeight +
                                            "/" +
                                            bp.duration);
        bp.notifyPrepared((MediaPlayer) bp);
        break;

      case "onSeekComplete":
        MediaPlayerBasic bp2 = (MediaPlayerBasic) player;
        bp2.notifySeekComplete(bp2);
        break;
      case "onError":
        MediaPlayerBasic bp3 = (MediaPlayerBasic) player;
        bp3.notifyError(bp3, arg, arg1);
        break;
      case "onBufferingUpdate":
        MediaPlayerBasic bp4 = (MediaPlayerBasic) player;
        bp4.notifyBufferingUpdate(bp4, arg);
        break;
      case "onCompletion":
        MediaPlayerBasic bp5 = (MediaPlayerBasic) player;
        bp5.notifyCompletion((MediaPlayer) bp5);
        break;
      case "onVideoSizeChanged":
        MediaPlayerBasic bp6 = (MediaPlayerBasic) player;
        // The size is stored before notifying, so later reads of these fields, such as the
        // onPrepared log, see it.
        bp6.videoWidth = arg;
        bp6.videoHeight = arg1;
        bp6.notifyVideoSizeChanged(bp6, arg, arg1);
        break;
      // Unrecognised names are passed on whole, including obj, which the named cases ignore.
      default:
        MediaPlayerBasic bp7 = (MediaPlayerBasic) player;
        bp7.notifyMessage(bp7, method, arg, arg1, obj);
    }
  }
}
