/*
 * Holds one ad request's settings. equals and hashCode use only the screen id, format, rewarded
 * and full-screen flags, so the size fields never make two configs differ.
 */
package com.tellalin.sdk;

import com.tellalin.sdk.adnetworks.AdFormat;

import java.io.Serializable;
import java.util.Objects;

/**
 * One ad request: the screen, its format and how it is shown. Equal configs (screenId, adFormat,
 * isRewarded, isFullScreen) share a delegate and a cached ad.
 */
public class AdConfig implements Serializable, Cloneable {

    public String screenId;
    public AdFormat adFormat = AdFormat.VIDEO;
    public boolean isFullScreen = true;
    public boolean isRewarded = true;
    public int sWidth;
    public int sHeight;

    public AdConfig(String screenId) {
        this.screenId = screenId;
    }

    @Override
    public AdConfig clone() {
        try {
            // Field-by-field copy via Object.clone; the catch cannot run because the class
            // implements Cloneable.
            return (AdConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String toStringForLog() {
        return "AdConfig{screenId=" + screenId + ", adFormat=" + adFormat + ", isRewarded=" + isRewarded
                + ", isFullScreen=" + isFullScreen + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdConfig)) return false;
        AdConfig other = (AdConfig) o;
        return Objects.equals(screenId, other.screenId) && adFormat == other.adFormat
                && isRewarded == other.isRewarded && isFullScreen == other.isFullScreen;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping equal configs in one bucket.
        return Objects.hash(screenId, adFormat, isRewarded, isFullScreen);
    }
}
