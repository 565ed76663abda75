// Stand-in for the Alimama advertising SDK: the login-info service the host provides.
package com.taobao.alimama.services;

public interface ILoginInfoService extends IBaseService {
    LoginInfo getLastLoginUserInfo();
}
