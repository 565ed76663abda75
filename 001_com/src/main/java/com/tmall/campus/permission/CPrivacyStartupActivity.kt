/*
 * A concrete subclass of the library's startup activity that adds no behavior. PrivacyControlImpl
 * returns it.
 */
package com.tmall.campus.permission

import com.alibaba.android.intl.privacy.activity.PrivacyStartupActivity

class CPrivacyStartupActivity : PrivacyStartupActivity()
