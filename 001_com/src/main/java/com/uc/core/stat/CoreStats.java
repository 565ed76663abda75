/*
 * Forwards stat events from native code to one process-wide submitter set through setSubmitter.
 * When no submitter is registered, commit logs the dropped tag and flush does nothing.
 */
package com.uc.core.stat;

import java.util.Map;
import java.util.Random;

import com.uc.sdk_glue.stat.StatSubmitter;
import org.chromium.base.annotations.CalledByNative;
import org.chromium.base.m0;

public class CoreStats {
  public static final int defaultMode = 0;

  public static volatile CoreStatsSubmitter submitter;

  public static final Random random = new Random();

  public static void setSubmitter(StatSubmitter submitter) {
    CoreStats.submitter = submitter;
  }

  /**
   * Commits stats through the registered submitter
   *
   * @param tag event tag
   * @param values key-value pairs of the event
   */
  @CalledByNative
  public static void commit(String tag, Map values) {
    // Events committed before setSubmitter runs are lost, not queued.
    if (submitter != null) {
      ((StatSubmitter) submitter).commit(tag, values);
    } else {
      m0.a("CoreStats", "commit %s stats failure, submitter is null", new Object[]{tag});
    }
  }

  public static void flush() {
    if (submitter == null) {
      return;
    }

    ((StatSubmitter) submitter).flush();
  }
}
