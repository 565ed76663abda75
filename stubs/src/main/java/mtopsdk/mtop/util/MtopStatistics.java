// Stand-in for the mtop SDK: timing and result figures of one request.
package mtopsdk.mtop.util;

public class MtopStatistics {
    public String apiKey;
    public String retCode;
    public int statusCode;
    public String domain;
    public String eagleEyeTraceId;
    public long startTime;
    public long totalTime;
    public long netTotalTime;
    public long computeSignTime;
    public NetworkStats networkStats = new NetworkStats();

    public static class NetworkStats {
        public long serverRT;
        public String ip_port;
        public long sendSize;
        public long recvSize;
    }

    public String getApiKey() { return apiKey; }
    public String getRetCode() { return retCode; }
    public int getStatusCode() { return statusCode; }
    public long getTotalTime() { return totalTime; }
    public NetworkStats getNetworkStats() { return networkStats; }
}
