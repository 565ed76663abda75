/*
 * Maps two failing responses to ErrorCode values. It checks that each result keeps its own ret
 * code while comparing equal to UNKNOWN, and that the UNKNOWN constant's value stays null
 * afterwards.
 */
package com.tmall.campus.apicenter;

import android.app.Application;

import com.tmall.campus.apicenter.bean.ErrorCode;
import com.tmall.campus.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A failed call's ErrorCode keeps that call's ret code (UNKNOWN was one shared object overwritten by each call). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorCodeTest {

    @Test
    public void eachFailedCallKeepsItsOwnRetCode() {
        // AppInfo gets the application context before getErrorCode runs.
        AppInfo.INSTANCE.setAppContext(RuntimeEnvironment.getApplication());
        ErrorCode first = MtopResponseExtensionsKt.getErrorCode(new ResponseException("FAIL_BIZ_POST_NOT_FOUND", "gone"));
        ErrorCode second = MtopResponseExtensionsKt.getErrorCode(new ResponseException("FAIL_SYS_SESSION_EXPIRED", "expired"));

        // Equal to UNKNOWN yet carrying the first call's code, so the result is not the constant
        // itself with its value set.
        assertEquals(ErrorCode.UNKNOWN, first);
        assertEquals("FAIL_BIZ_POST_NOT_FOUND", first.getValue());
        assertEquals("FAIL_SYS_SESSION_EXPIRED", second.getValue());
        // After both calls the constant's value is still null, so neither call wrote into it.
        assertNull(ErrorCode.UNKNOWN.getValue());
    }
}
