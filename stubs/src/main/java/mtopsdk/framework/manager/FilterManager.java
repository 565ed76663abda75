// Stand-in for the mtop SDK: runs the before filters, then (after the response) the after filters.
package mtopsdk.framework.manager;

import mtopsdk.framework.domain.MtopContext;
import mtopsdk.framework.filter.IAfterFilter;
import mtopsdk.framework.filter.IBeforeFilter;

public interface FilterManager {
    void addBefore(IBeforeFilter filter);

    void addAfter(IAfterFilter filter);

    void start(String callType, MtopContext mtopContext);

    void callback(String callType, MtopContext mtopContext);
}
