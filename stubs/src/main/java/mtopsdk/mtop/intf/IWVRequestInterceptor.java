// Stand-in for the mtop SDK: adds parameters to gateway calls made from web pages.
package mtopsdk.mtop.intf;

import java.util.HashMap;

public interface IWVRequestInterceptor {
    HashMap<String, String> intercept(String api, String version, String url);
}
