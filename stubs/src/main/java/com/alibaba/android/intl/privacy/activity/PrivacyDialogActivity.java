// Stand-in for the maker's privacy-gate library: hosts the app's consent dialog. Agreeing records
// consent through the app's control and opens the screen the user was launching (or the default
// main screen); declining closes the app's task.
package com.alibaba.android.intl.privacy.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.intl.privacy.interfaces.PrivacyControlInterface;
import com.alibaba.android.intl.privacy.interfaces.PrivacyDialogActionListener;
import com.alibaba.android.intl.privacy.interfaces.PrivacyDialogInterface;

public abstract class PrivacyDialogActivity extends AppCompatActivity {
    private Intent oriIntent;
    private PrivacyDialogInterface dialog;

    protected abstract PrivacyDialogInterface createPrivacyDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable original = getIntent() == null ? null : getIntent().getParcelableExtra(PrivacyGate.INTENT_ORI_INTENT_DATA);
        oriIntent = original instanceof Intent ? (Intent) original : null;
        dialog = createPrivacyDialog();
        if (dialog == null) {
            finish();
            return;
        }
        dialog.show(new PrivacyDialogActionListener() {
            @Override
            public void onAgreeAction() {
                PrivacyControlInterface control = PrivacyGate.control();
                if (control != null) {
                    control.agreePrivacy(PrivacyDialogActivity.this);
                }
                openTarget(control);
                finish();
            }

            @Override
            public void onDisAgreeAction() {
                finishAffinity();
            }
        });
    }

    private void openTarget(PrivacyControlInterface control) {
        Intent next = null;
        if (oriIntent != null) {
            ComponentName cmp = oriIntent.getComponent();
            boolean gate = cmp != null && control != null
                    && (cmp.getClassName().equals(control.getPrivacyStartupActivityClass().getName())
                    || cmp.getClassName().equals(control.getPrivacyDialogActivityClass().getName()));
            if (cmp != null && !gate) {
                next = new Intent(oriIntent);
            }
        }
        if (next == null && control != null) {
            next = new Intent(this, control.getDefaultMainActivityClass());
        }
        if (next != null) {
            startActivity(next);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.hide();
        }
        super.onDestroy();
    }
}
