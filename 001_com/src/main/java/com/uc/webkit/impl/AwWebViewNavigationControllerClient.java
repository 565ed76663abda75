/*
 * Java peer that native navigation code calls into, forwarding each query or command to a delegate
 * that must be a NavigationControllerImpl, since every callback casts it. Construction registers
 * the object and stores the returned native pointer; attachTo passes that pointer to the given
 * AwContents, and destroy releases it natively and zeroes it. A zero pointer makes attachTo and
 * destroy do nothing, so repeated destroy calls are harmless.
 */
package com.uc.webkit.impl;

import android.graphics.Bitmap;

import com.uc.webview.J.N;

import org.chromium.android_webview.AwContents;
import org.chromium.base.annotations.CalledByNative;
import org.chromium.content_public.browser.NavigationEntry;
import org.chromium.url.GURL;

public class AwWebViewNavigationControllerClient {
    /**
     * Shared by all instances; incremented before it is returned, so ids start at 1.
     */
    public static long idCounter;
    public NavigationDelegate delegate = null;
    public long nativePointer = 0;

    public AwWebViewNavigationControllerClient(NavigationDelegate delegate) {
        // A null delegate throws a RuntimeException with no message before anything is registered.
        checkArgument(delegate != null);
        this.delegate = delegate;
        // The registry's return value becomes the native pointer; zero means not registered.
        this.nativePointer = NavigationClientRegistry.getInstance().register(this, nextId());
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new RuntimeException();
        }
    }

    /**
     * Example: counter 0 becomes 1 and 1 is returned; the next call returns 2.
     */
    public static long nextId() {
        idCounter++;
        return idCounter;
    }

    @CalledByNative
    public static NavigationEntry createNavigationEntry(int index, GURL url, GURL referrerUrl, GURL originalUrl, GURL virtualUrl, String title, Bitmap favicon, int transition, long timestamp, boolean isInitialEntry) {
        // The entry is built from index, url, referrer, original url, title, favicon and the
        // initial-entry flag only.
        return new NavigationEntry(index, url, referrerUrl, originalUrl, title, favicon, isInitialEntry);
    }

    public final void attachTo(AwContents awContents) {
        // Zero means never registered or already destroyed, so nothing is attached.
        if (this.nativePointer != 0) {
            awContents.P().a(this.nativePointer);
        }
    }

    public final void destroy() {
        // The delegate is cleared before the native teardown.
        this.delegate = null;
        if (this.nativePointer != 0) {
            // Retried once when the native method is not bound yet.
            try {
                N.MDzOIDc2(this.nativePointer, this);
            } catch (UnsatisfiedLinkError e) {
                N.MDzOIDc2(this.nativePointer, this);
            }
            // Zeroed only after the native call returns, so a throw from the retry leaves the
            // pointer set.
            this.nativePointer = 0;
        }
    }

    @CalledByNative
    public boolean canGoBack() {
        return ((NavigationControllerImpl) this.delegate).canGoBack();
    }

    @CalledByNative
    public boolean canGoBackOrForward(int steps) {
        return ((NavigationControllerImpl) this.delegate).canGoBackOrForward(steps);
    }

    @CalledByNative
    public boolean canGoForward() {
        return ((NavigationControllerImpl) this.delegate).canGoForward();
    }

    @CalledByNative
    public int getBackForwardListIndex() {
        return ((NavigationControllerImpl) this.delegate).getBackForwardListIndex();
    }

    @CalledByNative
    public int getBackForwardListLength() {
        return ((NavigationControllerImpl) this.delegate).getBackForwardListLength();
    }

    @CalledByNative
    public int getIndexOfActiveContents() {
        return ((NavigationControllerImpl) this.delegate).getIndexOfActiveContents();
    }

    @CalledByNative
    public int getTotalEntryCount() {
        return ((NavigationControllerImpl) this.delegate).getTotalEntryCount();
    }

    @CalledByNative
    public void onGoBack() {
        ((NavigationControllerImpl) this.delegate).goBack();
    }

    @CalledByNative
    public void onGoBackOrForward(int steps) {
        ((NavigationControllerImpl) this.delegate).goBackOrForward(steps);
    }

    @CalledByNative
    public void onGoForward() {
        ((NavigationControllerImpl) this.delegate).goForward();
    }

    @CalledByNative
    public void onInternalEntryIndexChanged(NavigationEntry navigationEntry) {
        ((NavigationControllerImpl) this.delegate).onInternalEntryIndexChanged(navigationEntry);
    }

    @CalledByNative
    public void onNewInternalEntryCreated(NavigationEntry navigationEntry) {
        ((NavigationControllerImpl) this.delegate).onNewInternalEntryCreated(navigationEntry);
    }
}
