/*
 * Tracks the lifecycle of each child process record and turns native messages into state-machine
 * events. Native code calls the static onMessage, which finds the ProcessRecord by source id,
 * updates its mode or crash counts and passes an event to that record's monitor through
 * notifyEvent. Each monitor, one per record and registered in the static instances set, logs its
 * events, records them for the short-life check, hands them to its ProcRecovery and
 * ForegroundTracker, and forwards a fixed subset to native code or to the fallback handler. The
 * app foreground state, the crash listener and the stats reporter are static and shared by all
 * monitors.
 */
package com.uc.proc;

import android.text.TextUtils;

import com.uc.webview.J.N;

import java.util.HashSet;
import java.util.Locale;

import org.chromium.base.ApplicationStatus;
import org.chromium.base.CrashSDK;
import org.chromium.base.annotations.CalledByNativeUnchecked;
import org.chromium.base.global_settings.GlobalSettingsImpl;

public class ServiceMonitor implements MonitorCallback {

  public static final int unknownState = 0;
  /**
   * Every constructed monitor is added here; message 0 walks this set to tell the active monitors
   * about foreground changes.
   */
  public static final HashSet<ServiceMonitor> instances = new HashSet<>();

  public static volatile CrashListener crashListener;
  /**
   * Last app state value received in message 0; only equality with 1 counts as foreground, so a
   * change between two other values updates this field without notifying any monitor.
   */
  public static int foregroundState = 0;
  public static final StatsReporter statsReporter = new StatsReporter(0);

  public final String tag;

  public final ProcessRecord procState;
  public final ForegroundTracker lifecycleHandler;
  public ProcRecovery dispatcher;
  public FallbackHandler fallbackHandler;

  /** Last processed event. */
  public int lastEvent = 0;

  /**
   * Builds the tag from the record, creates the per-record tracker and recovery helpers, and
   * registers the monitor in instances; fallbackHandler starts null until setFallbackHandler is
   * called.
   */
  public ServiceMonitor(final ProcessRecord s) {
    tag = s.makeTag("Monitor");
    procState = s;
    lifecycleHandler = new ForegroundTracker(s);
    dispatcher = new ProcRecovery(s);
    instances.add(this);
  }

  /**
   * Returns true only for message 7, and only when the record's short-life condition holds; every
   * other message returns false. Message 7 skips the generic log line because it writes its own
   * warning.
   */
  @CalledByNativeUnchecked
  public static boolean onMessage(ProcMsg msg) {
    final ProcessRecord s = ServiceConfig.getConfig(msg.sourceId);

    if (msg.msgId != 7) {
      Logger.info(s.logTag, "onMessage: %s - %s", new Object[] {msg.describe(), s});
    }
    switch (msg.msgId) {
      case 0:
        {
          final int state = msg.param2;
          if (state == foregroundState) break;
          // Only the foreground or not-foreground reading matters: going from 1 to 2 turns
          // currentState false and notifies the monitors, while going from 0 to 2 only updates the
          // stored value.
          final boolean previous = (foregroundState == 1);
          final boolean currentState = (state == 1);
          foregroundState = state;
          // The change is logged only when debug flags are enabled, and inactive monitors are
          // skipped.
          if (previous != currentState) {
            if (DebugFlags.isEnabled()) {
              Logger.info("ServiceMonitor", "app foreground state change: %b", new Object[] {currentState});
            }
            for (ServiceMonitor instance : instances) {
              if (!instance.procState.isActive()) continue;
              instance.lifecycleHandler.onForegroundChanged(currentState);
            }
          }
          break;
        }
      case 1:
        // Message 1 is handled later on the record's own handler thread rather than on the native
        // caller's thread.
        s.threads.getHandler().post(new MessageTask(msg, s));
        break;
      case 3:
      case 4:
        {
          int mode = msg.param2;
          // Requested mode 1 is lowered to 0 for the record at index 0 when it should downgrade;
          // for example param2 1, index 0 and downgrade true give setMode(0), while index 1 keeps
          // mode 1.
          if (s.shouldDowngrade() && mode == 1 && s.index == 0) {
            mode = 0;
          }

          s.setMode(mode);
          s.monitor.notifyEvent(34);
          statsReporter.onModeChanged(s.procType, mode);
        }
        break;
      case 5:
        // The current wall-clock time in milliseconds is stored as a decimal string under global
        // setting 157 only when a restart is allowed; the event is sent either way.
        if (s.isRestartAllowed()) {
          GlobalSettingsImpl.b(157, Long.toString(System.currentTimeMillis()));
        }
        s.monitor.notifyEvent(39);
        break;
      case 6:
        s.setMode(-1);
        s.monitor.notifyEvent(36);
        break;
      case 7:
        {
          final boolean crashed = msg.param2 == 1;
          final int crashCount = msg.param3;
          final String info = msg.param1;
          final boolean appForeground = ApplicationStatus.g();
          Logger.warn(s.logTag, "onProcGone - crashed: %b, crashCount: %d, app foreground: %b",
                  crashed, crashCount, appForeground);
          // The mode is cleared to -1, as for message 6, before the crash is counted and reported.
          s.setMode(-1);
          if (appForeground) {
            // The crash goes to the foreground or the background counter according to the app
            // state read when this message arrives.
            s.foregroundCrashCount++;
          } else {
            s.backgroundCrashCount++;
          }
          // Pairs of crash key suffix and value.
          String[] counts = {"fcc", String.valueOf(s.foregroundCrashCount), "bcc", String.valueOf(s.backgroundCrashCount)};
          // Steps by two over key and value pairs, so each counter becomes one crash key; for a
          // process type named X the keys are u4-core-X-mode-fcc and u4-core-X-mode-bcc.
          for (int i = 0; i < 4; i += 2) {
            String key = counts[i];
            CrashSDK.a(String.format(Locale.getDefault(), "u4-core-%s-mode-%s", ProcTypes.nameOf(s.procType), key), counts[i + 1]);
          }
          // Passes app-foreground, crashed and info in that order; onProcessGone sends event 35
          // before handing them to the recovery dispatcher.
          s.monitor.onProcessGone(appForeground, crashed, info);
          statsReporter.onProcGone(s.procType, crashed, crashCount);
          Logger.debug(s.logTag, "onProcGone, shortLifeCount: %d, meetShortLifeCondition: %b, %s",
                  s.shortLife.count(), s.shortLife.meetsCondition(), s);
          return s.shortLife.meetsCondition();
        }
      case 8:
        s.monitor.notifyEvent(msg.param2);
        break;
      case 10:
        // Marks that a mode was received from native code, then applies param2.
        s.applyModeReceived = true;
        s.applyMode(msg.param2);
        break;
      case 11:
        s.monitor.notifyEvent(53);
        break;
      case 12:
        s.monitor.fallbackHandler.handle();
        break;
      default:
        break;
    }
    return false;
  }

  @CalledByNativeUnchecked
  public static void onProcessLibCrashed(final String msg) {
    // The listener is optional and set through setCrashListener; the volatile field lets a
    // listener set on another thread be seen here.
    if (crashListener != null) crashListener.onLibCrashed(msg);
  }

  @CalledByNativeUnchecked
  public static void onXHRDataReceived(final int processType, final int size) {
    if (crashListener != null) crashListener.onXhrDataReceived(processType, size);
  }

  public final void logFormatted(int event, final String tag, final String format, Object... args) {
    // Formats the message with MessageFormatter and pulls a throwable out of the same arguments,
    // then takes the normal log path.
    log(event, tag, MessageFormatter.formatMessage(format, args),
            MessageFormatter.extractThrowable(args));
  }

  public final void log(final int event, String tag, final String msg, final Throwable t) {
    // An empty or null tag falls back to the monitor's own tag.
    if (TextUtils.isEmpty(tag)) tag = this.tag;

    // Inactive records skip logging, short-life tracking, the foreground tracker and native
    // forwarding; only ProcRecovery sees the event.
    if (!procState.isActive()) {
      // Simply dispatch the event.
      dispatcher.dispatch(event);
      return;
    }
    String message = msg;
    // A throwable with no text gets an empty message instead of null.
    if (TextUtils.isEmpty(msg) && t != null) {
      message = "";
    }
    // The lock is on the class, not the instance, so events from all monitors are handled one at a
    // time and each lastEvent update stays paired with its log line.
    synchronized (ServiceMonitor.class) {
      handleEvent(event, tag, message, t);
    }
  }

  public final void notifyEvent(int event) {
    // Events without tag, text or throwable; this is the path the static message handler uses.
    log(event, null, null, null);
  }

  /** Log errors. */
  public final void logError(final String from, final Throwable t) {
    // Errors go through as event 15 with the caller's name as the tag.
    log(15, from, null, t);
  }

  /** Handles the state machine event. */
  private void handleEvent(final int event,
                           final String tag, final String msg,
                           final Throwable t) {
    // The previous event is kept only for the log line, which reads as new event <- previous
    // event.
    final int lastEvent = this.lastEvent;
    this.lastEvent = event;

    String text;
    // Extra text goes on an indented new line when there is no throwable; event 3 without text
    // gets a retry suffix instead.
    if (t == null && msg != null) {
      // Pad the text to align left margin.
      text = "\n  " + msg;
    } else if (event == 3) {
      text = " - retry " + 0;
    } else {
      text = "";
    }
    // Priority 6 is used when a throwable is present and 4 otherwise; the throwable is passed as
    // the last argument after the three formatted ones.
    Logger.log(
        t != null ? 6 : 4, tag + ".event", "%s <- %s%s",
        new Object[] {ProcStates.nameOf(event), ProcStates.nameOf(lastEvent), text, t});

    switch (event) {
      // nativeReady is updated before the forwarding step below, so it decides where the current
      // event goes.
      case 54:
        procState.nativeReady = true;
        break;
      case 55:
        procState.nativeReady = false;
        break;
      default: break;
    }
    // Every event of an active record goes through the same order: short-life record, recovery
    // dispatcher, then foreground tracker.
    procState.shortLife.record(event);
    dispatcher.dispatch(event);
    lifecycleHandler.onEvent(event);
    // Only the listed events travel further; all others end here.
    switch (event) {
      case 5:
      case 6:
      case 10:
      case 12:
      case 13:
      case 18:
      case 19:
      case 26:
      case 27:
      case 40:
      case 41:
      case 42:
      case 43:
        break;
      default:
        return;
    }

    // Forward the processed event to the native side, or to the fallback handler.
    int message = event + 100;
    // The forwarded value is the event plus 100, so event 5 becomes 105 and goes to the record's
    // native handle when native is ready; otherwise the fallback handler is called instead.
    if (procState.nativeReady) {
      int handle = procState.nativeHandle;
      try {
        N.MvUmNeSC(handle, message);
      } catch (UnsatisfiedLinkError e) {
        N.MvUmNeSC(handle, message);
      }
    } else {
      fallbackHandler.handle();
    }
  }

  public final void clearState() {
    // Resets only the recovery dispatcher; lastEvent and the process record are left as they are.
    dispatcher.reset();
  }

  public final void onProcessGone(boolean terminated, boolean foregroundCrash, final String browserInstanceId) {
    // Event 35 is logged and dispatched first, so it reaches the recovery dispatcher before the
    // process-gone call does.
    notifyEvent(35);
    dispatcher.onProcessGone(terminated, foregroundCrash, browserInstanceId);
  }

  public final void setFallbackHandler(FallbackHandler handler) {
    this.fallbackHandler = handler;
  }

  public static void setEventListener(EventListener eventListener) {
    // The reporter is static, so this listener covers every monitor.
    statsReporter.setListener(eventListener);
  }

  public static void setCrashListener(CrashListener listener) {
    ServiceMonitor.crashListener = listener;
  }
}
