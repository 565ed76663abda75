/*
 * Replaces an Mtop instance's private init task with one that installs a BizFilterManager into the
 * config after the SDK's core and extra init steps.
 */
package com.tmall.campus.launcher.mtop;

import java.lang.reflect.Field;

import mtopsdk.mtop.global.MtopConfig;
import mtopsdk.mtop.global.init.InnerMtopInitTask;
import mtopsdk.mtop.intf.Mtop;

public class FixInnerMtopInitTask extends InnerMtopInitTask {

  private final BizFilterManager filterManager;

  public FixInnerMtopInitTask(BizFilterManager filterManager) {
    this.filterManager = filterManager;
  }

  public static void doFix(Mtop mtop, SessionInvalidProcessor processor) {
    BizFilterManager filterManager = new BizFilterManager(processor);

    try {
      // Reaches the private initTask field by reflection; if this fails, the stack trace is
      // printed and the instance keeps its own task.
      final Field initTask = mtop.getClass().getDeclaredField("initTask");
      initTask.setAccessible(true);
      initTask.set(mtop, new FixInnerMtopInitTask(filterManager));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void executeCoreTask(MtopConfig mtopConfig) {
    super.executeCoreTask(mtopConfig);
    // Assigned after super so it overrides whichever filter manager the parent step set.
    mtopConfig.filterManager = filterManager;
  }

  @Override
  public void executeExtraTask(MtopConfig mtopConfig) {
    super.executeExtraTask(mtopConfig);
    mtopConfig.filterManager = filterManager;
  }
}
