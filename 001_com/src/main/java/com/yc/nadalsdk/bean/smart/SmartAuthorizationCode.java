/*
 * Gson-mapped authorization code string together with its type. Type 1 (OFFLINE) marks a code that
 * allows offline AI transactions, and type 2 (ONLINE) marks one limited to online transactions.
 */
package com.yc.nadalsdk.bean.smart;

import androidx.annotation.IntRange;

import com.google.gson.annotations.SerializedName;

public class SmartAuthorizationCode {
    //支持离线
    public static final int OFFLINE = 1;
    //仅支持在线
    public static final int ONLINE = 2;

    /**
     * 授权码
     */
    @SerializedName("authorizationCode")
    private String authorizationCode;

    /**
     * 该authorizationCode（OAuth 2.0 的 Access Token）类型
     * 1：表示“支持离线 AI 交易” ，
     * 2：表示“仅支持在线 AI 交易”
     */
    @SerializedName("type")
    private int type;

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public int getType() {
        return type;
    }

    /**
     * @param authorizationCode 授权码
     */

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    /**
     * Only a lint-time range hint guards type. An object that is never given a type keeps 0, which
     * is outside both constants.
     */
    public void setType(@IntRange(from = OFFLINE, to = ONLINE) int type) {
        this.type = type;
    }
}
