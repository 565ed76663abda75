// Stand-in for the Taku (TopOn) mediation SDK: builds the AdError an adapter reports.
package com.anythink.core.api;

public class ErrorCode {
    public static AdError getErrorCode(String code, String platformCode, String platformMsg) {
        return new AdError(code, platformMsg + (platformCode == null || platformCode.isEmpty() ? "" : " (" + platformCode + ")"));
    }
}
