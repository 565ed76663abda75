/*
 * Shared names: the suffix that marks the privacy process and the Intent extra keys used by
 * HookUtil.
 */
package com.alibaba.android.intl.privacy;

/**
 * @Description : PrivacyConstants
 */
public class PrivacyConstants {

    public static final String PROCESS_PRIVACY = ":privacy";

    public static final String INTENT_ORI_INTENT_DATA = "INTENT_ORI_INTENT_DATA";

    public static final String INTENT_ORI_CLASS_NAME = "INTENT_ORI_CLASS_NAME";
}
