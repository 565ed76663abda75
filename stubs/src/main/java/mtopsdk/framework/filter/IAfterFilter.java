// Stand-in for the mtop SDK: a filter run after the response arrived.
package mtopsdk.framework.filter;

import mtopsdk.framework.domain.MtopContext;

public interface IAfterFilter extends IMtopFilter {
    String doAfter(MtopContext mtopContext);
}
