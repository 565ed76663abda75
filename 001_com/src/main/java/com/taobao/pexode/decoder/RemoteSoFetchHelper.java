/*
 * Holds a process-wide flag recording whether the native library loaded. AvifDecoder's load
 * callback writes it, and it is read through the singleton that getInstance returns.
 */
package com.taobao.pexode.decoder;

public class RemoteSoFetchHelper {

    /**
     * The flag is static, so every instance shares it; it stays false until the first load
     * callback sets it.
     */
    public static boolean sRemoteSoLoadSucceess = false;

    private RemoteSoFetchHelper() {

    }

    public static class Singleton {
        public static final RemoteSoFetchHelper INSTANCE = new RemoteSoFetchHelper();
    }

    public static RemoteSoFetchHelper getInstance() {
        return Singleton.INSTANCE;
    }

    public void setRemoteSoLoadSuccess(boolean sRemoteSoLoadSucceess) {
        RemoteSoFetchHelper.sRemoteSoLoadSucceess = sRemoteSoLoadSucceess;
    }

    public boolean remoteSoLoadSuccess() {
        return sRemoteSoLoadSucceess;
    }
}
