// Stand-in for the Alimama advertising SDK's service registry: a registered service and the names.
package com.taobao.alimama.services;

public interface IBaseService {
    enum Names {
        SERVICE_LOGIN,
        SERVICE_USER_TRACK
    }
}
