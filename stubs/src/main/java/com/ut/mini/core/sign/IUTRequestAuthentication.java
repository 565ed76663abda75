// Stand-in for the UT analytics SDK: request signing.
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
    String getAppkey();

    String getSign(String toBeSigned);
}
