// Stand-in for the maker's privacy-gate library: the screen any launch is sent to while consent
// is pending. It hands on to the app's dialog screen with the original intent, or, once consent
// is given, to the original (or default main) screen.
package com.alibaba.android.intl.privacy.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.intl.privacy.interfaces.PrivacyControlInterface;

public class PrivacyStartupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyControlInterface control = PrivacyGate.control();
        Intent original = getIntent();
        Intent next;
        if (control != null && control.isNeedShowPrivacyDialog(this)) {
            next = new Intent(this, control.getPrivacyDialogActivityClass());
            next.putExtra(PrivacyGate.INTENT_ORI_INTENT_DATA, original);
        } else if (control != null) {
            next = new Intent(this, control.getDefaultMainActivityClass());
            if (original != null) {
                next.setData(original.getData());
                if (original.getExtras() != null) {
                    next.putExtras(original.getExtras());
                }
            }
        } else {
            finish();
            return;
        }
        startActivity(next);
        finish();
    }
}
