/*
 * Activity that, after standard creation, hands its window setup to a native method.
 */
package cj.mobile.zy.ad;

import android.app.Activity;
import android.os.Bundle;

public class TransparentActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    public native void setupWindow();
}
