// Stand-in for the mtop SDK: everything one request carries through the filter chain.
package mtopsdk.framework.domain;

import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.MtopStatistics;
import mtopsdk.network.domain.Request;
import mtopsdk.network.domain.Response;

public class MtopContext {
    public Mtop mtopInstance;
    public MtopRequest mtopRequest;
    public MtopResponse mtopResponse;
    public MtopBuilder mtopBuilder;
    public MtopNetworkProp property = new MtopNetworkProp();
    public Request networkRequest;
    public Response networkResponse;
    public MtopStatistics stats = new MtopStatistics();
    public String seqNo;
    public String baseUrl;
}
