/*
 * Forwards page lookups to a globally installed IPageManager, falling back to IPage.DEFAULT_PAGE
 * for any lookup made while none is installed.
 */
package com.taobao.monitor.procedure;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class PageManagerProxy implements IPageManager {

    /**
     * Shared instance; the delegate it uses is static, so every instance sees the same one.
     */
    public static PageManagerProxy PROXY = new PageManagerProxy();

    public static IPageManager real;

    /**
     * Replaces the delegate for all instances; passing null sends later lookups back to the
     * default page.
     */
    public void setReal(IPageManager real) {
        PageManagerProxy.real = real;
    }

    @NonNull
    @Override
    public IPage getActivityPage(Activity activity) {
        // Read once into a local so the null check and the call use the same delegate even if
        // setReal runs in between.
        IPageManager real = PageManagerProxy.real;
        if (real == null) {
            return IPage.DEFAULT_PAGE;
        }
        return real.getActivityPage(activity);
    }

    @NonNull
    @Override
    public IPage getFragmentPage(Fragment fragment) {
        IPageManager real = PageManagerProxy.real;
        if (real == null) {
            return IPage.DEFAULT_PAGE;
        }
        return real.getFragmentPage(fragment);
    }

    @NonNull
    @Override
    public IPage getPage(View view) {
        IPageManager real = PageManagerProxy.real;
        if (real == null) {
            return IPage.DEFAULT_PAGE;
        }
        return real.getPage(view);
    }

    @NonNull
    @Override
    public IPage getPageGroup(View view) {
        IPageManager real = PageManagerProxy.real;
        if (real == null) {
            return IPage.DEFAULT_PAGE;
        }
        return real.getPageGroup(view);
    }
}
