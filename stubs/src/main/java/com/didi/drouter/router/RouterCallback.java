// Stand-in for the DRouter library: route result callback; ActivityCallback also hears the started
// activity's result.
package com.didi.drouter.router;

import android.content.Intent;

public interface RouterCallback {
    void onResult(Result result);

    abstract class ActivityCallback implements RouterCallback {
        @Override
        public void onResult(Result result) {
        }

        public abstract void onActivityResult(int resultCode, Intent data);
    }
}
