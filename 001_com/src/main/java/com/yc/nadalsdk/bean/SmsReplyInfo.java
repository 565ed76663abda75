/*
 * Wraps one text reply under the JSON key "content"; the no-argument constructor leaves content
 * null until setContent is called.
 */
package com.yc.nadalsdk.bean;

import com.google.gson.annotations.SerializedName;

public class SmsReplyInfo {
    @SerializedName("content")
    private String content;

    public SmsReplyInfo(String content) {
        this.content = content;
    }

    public SmsReplyInfo() {
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
