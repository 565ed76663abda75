/*
 * Mutable holder for one ad's URLs, enabled flag, click type, status, impression tracking list and
 * a display time window. Most fields have a plain getter and setter, but startTime and duration
 * are only written from outside and are read solely by isValid. No setter validates or converts
 * its value, so nulls pass through unchanged.
 */
package cj.mobile.zy.ad.model;

import java.util.List;

/**
 * 广告信息
 */
public class AdInfo {

    public String clickUrl;
    public String deeplinkUrl;
    public String imageUrl;
    public String videoUrl;
    public String landingUrl;
    public boolean enabled;
    public int clickType;
    public int status;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show up
     * here.
     */
    public List<TrackingInfo.ImpressionInfo> items;
    /**
     * Milliseconds on the System.currentTimeMillis clock, since isValid compares it against that
     * clock.
     */
    public long startTime;
    /**
     * Length of the valid window in milliseconds; zero or a negative value makes isValid always
     * return false.
     */
    public long duration;

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    public void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<TrackingInfo.ImpressionInfo> getItems() {
        return items;
    }

    public void setItems(List<TrackingInfo.ImpressionInfo> items) {
        this.items = items;
    }

    /**
     * True only within the half-open window starting at startTime: with startTime 1000 and
     * duration 500, now from 1000 through 1499 passes and 1500 fails. Comparing elapsed time,
     * rather than adding startTime to duration, keeps a very large duration from overflowing. With
     * both fields left at zero the result is false.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        return now >= startTime && (now - startTime) < duration;
    }
}
