// Stand-in for the mtop SDK: the network response of a gateway call.
package mtopsdk.network.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Response {
    public int code;
    public String message;
    public Map<String, List<String>> headers = new HashMap<>();
    public byte[] body;

    public Map<String, List<String>> getHeaders() { return headers; }
}
