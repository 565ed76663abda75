// Stand-in for the account login SDK (ali.user): the agreement text and its links (title -> URL).
package com.ali.user.mobile.register;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProtocolModel {
    public String protocolTitle;
    public Map<String, String> protocolItems = new LinkedHashMap<>();
    public int protocolItemColor;
}
