// Stand-in for the DRouter library: a route interceptor; it must call
// request.getInterceptor().onContinue() or onInterrupt().
package com.didi.drouter.router;

public interface IRouterInterceptor {
    void handle(Request request);
}
