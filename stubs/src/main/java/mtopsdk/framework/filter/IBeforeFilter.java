// Stand-in for the mtop SDK: a filter run before the request is sent.
package mtopsdk.framework.filter;

import mtopsdk.framework.domain.MtopContext;

public interface IBeforeFilter extends IMtopFilter {
    String doBefore(MtopContext mtopContext);
}
