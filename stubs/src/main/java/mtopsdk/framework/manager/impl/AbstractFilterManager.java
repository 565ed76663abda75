// Stand-in for the mtop SDK: a filter chain; a filter answering STOP ends its stage.
package mtopsdk.framework.manager.impl;

import java.util.LinkedList;
import java.util.List;

import mtopsdk.framework.domain.FilterResult;
import mtopsdk.framework.domain.MtopContext;
import mtopsdk.framework.filter.IAfterFilter;
import mtopsdk.framework.filter.IBeforeFilter;
import mtopsdk.framework.manager.FilterManager;

public abstract class AbstractFilterManager implements FilterManager {
    public final List<IBeforeFilter> beforeFilters = new LinkedList<>();
    public final List<IAfterFilter> afterFilters = new LinkedList<>();

    @Override
    public void addBefore(IBeforeFilter filter) {
        beforeFilters.add(filter);
    }

    @Override
    public void addAfter(IAfterFilter filter) {
        afterFilters.add(filter);
    }

    /**
     * callType is ignored, so the chain always starts at its first filter; the mtop SDK resumes
     * after the filter named there.
     */
    @Override
    public void start(String callType, MtopContext mtopContext) {
        for (IBeforeFilter filter : beforeFilters) {
            if (FilterResult.STOP.equals(filter.doBefore(mtopContext))) {
                return;
            }
        }
    }

    @Override
    public void callback(String callType, MtopContext mtopContext) {
        for (IAfterFilter filter : afterFilters) {
            if (FilterResult.STOP.equals(filter.doAfter(mtopContext))) {
                return;
            }
        }
    }
}
