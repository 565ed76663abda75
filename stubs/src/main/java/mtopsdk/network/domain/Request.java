// Stand-in for the mtop SDK: the network request that a gateway call turns into.
package mtopsdk.network.domain;

import java.util.HashMap;
import java.util.Map;

public class Request {
    public String url;
    public String method;
    public Map<String, String> headers = new HashMap<>();
    public String seqNo;
    public Object reqContext;
    public int streamSubStageReadTimeMills;

    public Map<String, String> getHeaders() { return headers; }
}
