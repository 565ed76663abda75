/*
 * Extends the SDK's inner filter manager so requests pass an API config filter ahead of the
 * inherited before-filters. On callback it runs the parent handling, then the optional session
 * processor, then a statistics after-filter last.
 */
package com.tmall.campus.launcher.mtop;

import mtopsdk.framework.domain.MtopContext;
import mtopsdk.framework.filter.IAfterFilter;
import mtopsdk.framework.manager.impl.InnerFilterManagerImpl;

/**
 * 业务Filter管理
 */
public class BizFilterManager extends InnerFilterManagerImpl {

  public final IAfterFilter finalFilter;
  public final SessionInvalidProcessor processor;

  public BizFilterManager(SessionInvalidProcessor processor) {
    beforeFilters.add(0, new MtopApiConfigFilter());
    this.finalFilter = new MtopStatisticsFilter();
    this.processor = processor;
  }

  @Override
  public void callback(String callType, MtopContext mtopContext) {
    super.callback(callType, mtopContext);
    if (processor != null) {
      processor.processSessionInValid(mtopContext);
    }
    finalFilter.doAfter(mtopContext);
  }
}
