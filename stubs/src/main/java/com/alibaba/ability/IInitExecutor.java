// Stand-in for the Mega ability framework: the host's set-up step run by InitMgr.
package com.alibaba.ability;

import android.app.Application;

import java.util.HashMap;

public interface IInitExecutor {
    void init(Application application, HashMap<String, Object> params);
}
