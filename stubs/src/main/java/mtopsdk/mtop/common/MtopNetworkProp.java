// Stand-in for the mtop SDK: per-request network settings.
package mtopsdk.mtop.common;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class MtopNetworkProp {
    public MethodEnum method = MethodEnum.GET;
    public int retryTimes;
    public int connTimeout = 10000;
    public int socketTimeout = 10000;
    public String customDomain;
    public boolean streamMode;
    public String ttid;
    public Map<String, String> requestHeaders = new HashMap<>();
    public Map<String, String> queryParameterMap = new HashMap<>();
    public String accountSite;
}
