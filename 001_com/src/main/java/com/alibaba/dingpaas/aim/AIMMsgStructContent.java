/*
 * Wraps an ordered list of struct elements as serializable message content.
 */
package com.alibaba.dingpaas.aim;

import java.io.Serializable;
import java.util.ArrayList;

public final class AIMMsgStructContent implements Serializable {
    public static final long serialVersionUID = -1843939469045446360L;
    public ArrayList<AIMMsgStructElement> elements;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list, or to the one
     * getElements returns, show through here.
     */
    public AIMMsgStructContent(ArrayList<AIMMsgStructElement> elements) {
        this.elements = elements;
    }

    public AIMMsgStructContent() {
    }

    public ArrayList<AIMMsgStructElement> getElements() {
        return this.elements;
    }

    public String toString() {
        return "AIMMsgStructContent{elements=" + this.elements + "}";
    }
}
