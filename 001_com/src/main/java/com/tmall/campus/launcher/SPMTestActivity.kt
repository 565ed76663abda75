/*
 * Shows a test layout and, on each resume, sets the spm-cnt page property on the default UT
 * tracker for this activity.
 */
package com.tmall.campus.launcher

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ut.mini.UTAnalytics

class SPMTestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spm_test)
    }

    override fun onResume() {
        super.onResume()
        val infoMap = mutableMapOf<String, String>()
        infoMap["spm-cnt"] = "a21srm.test.test_block"

        // Because this runs on every resume, the property is applied again each time the page
        // returns to the foreground.
        UTAnalytics.getInstance().defaultTracker.run {
            updatePageProperties(this@SPMTestActivity, infoMap)
        }
    }

    companion object
}
