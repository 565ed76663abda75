/*
 * Links a native password-manager client pointer to an AwContents. Native code creates it, asks it
 * to show fill and save prompts, and clears the pointer when the native client is destroyed. The
 * user's answers go back through notifyFillPrompt and notifySavePrompt, which do nothing once the
 * pointer is 0.
 */
package org.chromium.android_webview;

import org.chromium.base.annotations.CalledByNative;

public class AwPasswordManagerClient {

    public final void setContents(AwContents contents) {
        this.contents = contents;
    }

    @CalledByNative
    public static AwPasswordManagerClient create(long clientPointer) {
        return new AwPasswordManagerClient(clientPointer);
    }

    @CalledByNative
    public void clientDestroyed() {
        nativeClient = 0;
    }

    @CalledByNative
    private void showPasswordFillPrompt(String[] usernamesArray, String[] passwordsArray) {
        // Prompts are dropped until setContents supplies a target.
        if (this.contents == null) return;

        this.contents.a(usernamesArray, passwordsArray);
    }

    @CalledByNative
    private void showPasswordSavePrompt(boolean oldUserName, String url, String oldPwd, String newPwd) {
        if (this.contents == null) return;
        this.contents.a(oldUserName, url, oldPwd, newPwd);
    }

    public final void notifySavePrompt(boolean confirmed) {
        if (nativeClient != 0) {
            nativePasswordSavePromptCallback(nativeClient, confirmed);
        }
    }

    public final void notifyFillPrompt(int index) {
        if (nativeClient != 0) {
            nativePasswordFillPromptCallback(nativeClient, index);
        }
    }

    public AwPasswordManagerClient(long clientPointer) {
        nativeClient = clientPointer;
    }

    /**
     * Zero after clientDestroyed; checked before each answer so none is sent with a cleared
     * pointer.
     */
    public long nativeClient;
    public AwContents contents;

    private native void nativePasswordSavePromptCallback(long clientPointer, boolean confirmed);
    private native void nativePasswordFillPromptCallback(long clientPointer, int position);
}
