/*
 * Static entry point that forwards create to an ISplitManagerFactory looked up from BeanFactory
 * once, when the class initializes.
 */
package com.alibaba.android.split.core.splitinstall;

import android.content.Context;

import com.alibaba.android.split.BeanFactory;
import com.alibaba.android.split.factory.ISplitManagerFactory;

public class SplitInstallManagerFactory {

    /**
     * Public and non-final, so replacing it changes what every later create call returns.
     */
    public static ISplitManagerFactory deleagete = BeanFactory.getInstance(ISplitManagerFactory.class);

    public static SplitInstallManager create(Context packageContext) {
        return deleagete.create(packageContext);
    }
}
