/*
 * Holds a quoted message's body as a content type plus a simple content value, readable through
 * getters and printed by toString. Both fields are public, so callers can also fill them directly
 * after using the no-argument constructor.
 */
package com.alibaba.dingpaas.aim;

import java.io.Serializable;

public final class AIMMsgReferenceContent implements Serializable {
    public static final long serialVersionUID = 5046269183712934744L;
    public AIMMsgSimpleContent content;
    public AIMMsgContentType contentType = AIMMsgContentType.CONTENT_TYPE_UNKNOW;

    public AIMMsgReferenceContent(AIMMsgContentType contentType, AIMMsgSimpleContent content) {
        // A null type is skipped, so the field keeps CONTENT_TYPE_UNKNOW.
        if (contentType != null) {
            this.contentType = contentType;
        }
        this.content = content;
    }

    public AIMMsgReferenceContent() {
    }

    public AIMMsgSimpleContent getContent() {
        return this.content;
    }

    public AIMMsgContentType getContentType() {
        return this.contentType;
    }

    public String toString() {
        return "AIMMsgReferenceContent{contentType=" + this.contentType + ",content=" + this.content + "}";
    }
}
