/*
 * Forwards session id lookups to whatever delegate setReal installed, and answers with an empty
 * string while none is set.
 */
package com.taobao.monitor.impl.data.utsession;

public class UTSessionProxy implements IUTSession {

    public static final UTSessionProxy instance = new UTSessionProxy();

    public static UTSessionProxy getInstance() {
        return instance;
    }

    public IUTSession real = null;

    public void setReal(IUTSession real) {
        this.real = real;
    }

    // utsid
    @Override
    public String getUtsid() {
        // The local copy keeps a concurrent setReal(null) from slipping in between the check and
        // the call.
        IUTSession real = this.real;
        return real == null ? "" : real.getUtsid();
    }
}
