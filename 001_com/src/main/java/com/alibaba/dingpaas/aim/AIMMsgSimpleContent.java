/*
 * Bundles one slot for each kind of message body (text, image, audio, video, geo, custom, struct,
 * link and file) into a single serializable value. The full constructor fills every slot by
 * position, while the no-argument one leaves all nine null. Nothing here checks how many slots are
 * set, so readers must test each getter for null. toString writes every slot in constructor order
 * and prints null for empty ones.
 */
package com.alibaba.dingpaas.aim;

import java.io.Serializable;

public final class AIMMsgSimpleContent implements Serializable {
    public static final long serialVersionUID = 5381698275657520350L;
    /**
     * Fields are declared alphabetically, not in constructor order, so match arguments by the
     * constructor's parameter list, not by this list.
     */
    public AIMMsgAudioContent audioContent;
    public AIMMsgCustomContent customContent;
    public AIMMsgFileContent fileContent;
    public AIMMsgGeoContent geoContent;
    public AIMMsgImageContent imageContent;
    public AIMMsgLinkContent linkContent;
    public AIMMsgStructContent structContent;
    public AIMMsgTextContent textContent;
    public AIMMsgVideoContent videoContent;

    /**
     * Each parameter has its own type, so the compiler rejects swapped positions. Null arguments
     * are stored as given and leave that slot empty.
     */
    public AIMMsgSimpleContent(AIMMsgTextContent textContent, AIMMsgImageContent imageContent, AIMMsgAudioContent audioContent, AIMMsgVideoContent videoContent, AIMMsgGeoContent geoContent, AIMMsgCustomContent customContent, AIMMsgStructContent structContent, AIMMsgLinkContent linkContent, AIMMsgFileContent fileContent) {
        this.textContent = textContent;
        this.imageContent = imageContent;
        this.audioContent = audioContent;
        this.videoContent = videoContent;
        this.geoContent = geoContent;
        this.customContent = customContent;
        this.structContent = structContent;
        this.linkContent = linkContent;
        this.fileContent = fileContent;
    }

    public AIMMsgSimpleContent() {
    }

    public AIMMsgAudioContent getAudioContent() {
        return this.audioContent;
    }

    public AIMMsgCustomContent getCustomContent() {
        return this.customContent;
    }

    public AIMMsgFileContent getFileContent() {
        return this.fileContent;
    }

    public AIMMsgGeoContent getGeoContent() {
        return this.geoContent;
    }

    public AIMMsgImageContent getImageContent() {
        return this.imageContent;
    }

    public AIMMsgLinkContent getLinkContent() {
        return this.linkContent;
    }

    public AIMMsgStructContent getStructContent() {
        return this.structContent;
    }

    public AIMMsgTextContent getTextContent() {
        return this.textContent;
    }

    public AIMMsgVideoContent getVideoContent() {
        return this.videoContent;
    }

    public String toString() {
        // Builds the text in one StringBuilder, in constructor order. For example, a text-only
        // value prints its textContent followed by eight entries that read =null.
        StringBuilder sb = new StringBuilder("AIMMsgSimpleContent{textContent=");
        sb.append(this.textContent);
        sb.append(",imageContent=");
        sb.append(this.imageContent);
        sb.append(",audioContent=");
        sb.append(this.audioContent);
        sb.append(",videoContent=");
        sb.append(this.videoContent);
        sb.append(",geoContent=");
        sb.append(this.geoContent);
        sb.append(",customContent=");
        sb.append(this.customContent);
        sb.append(",structContent=");
        sb.append(this.structContent);
        sb.append(",linkContent=");
        sb.append(this.linkContent);
        sb.append(",fileContent=");
        sb.append(this.fileContent);
        sb.append("}");
        return sb.toString();
    }
}
