// Stand-in for the maker's ACCS push-channel SDK: connection facts handed to listeners.
package com.taobao.accs.base;

public abstract class TaoBaseService {
    public static class ConnectInfo {
        public String host;
        public boolean isInapp;
        public boolean isCenterHost;
        public int errorCode;
        public String errordetail;
    }
}
