// Stand-in for the Alimama advertising SDK: the user-track service.
package com.taobao.alimama.services;

public interface IUserTrackService extends IBaseService {
    void track(String page, int eventId, String arg1, String arg2, String arg3, String... args);
}
