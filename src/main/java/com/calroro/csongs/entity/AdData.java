/*
 * Holds one ad's title, info, image path, target and streaming fields. The popup flag and the
 * stream URL are the only values this class lets callers change. The other fields have getters
 * only, so they hold null, false or 0 unless they are set without going through this class's
 * methods.
 */
package com.calroro.csongs.entity;

public class AdData {
    private String _id;
    private String adInfo;
    private String adTitle;
    private String targetType;
    private String targetId;
    private String stream;
    private String adImagePath;
    private String streamPath;
    private boolean isEncoded;
    private String encodingStatus;
    private int targetTypeId;
    private boolean streamingReady;
    private String secureStream;
    private boolean customEncoded;
    private boolean isPopupVisible;


    public boolean isPopupVisible() {
        return isPopupVisible;
    }

    public void setPopupVisible(boolean popupVisible) {
        isPopupVisible = popupVisible;
    }

    /**
     * Writes the field stream, which getStreamingUrl reads back; the secure URL is a separate
     * field and has no setter.
     */
    public void setStreamingUrl(String stream) {
        this.stream = stream;
    }

    public String getEncodingStatus() {
        return encodingStatus;
    }

    public String get_id() {
        return _id;
    }

    public String getStreamPath() {
        return streamPath;
    }

    public String getAdImagePath() {
        return adImagePath;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public int getTargetTypeId() {
        return targetTypeId;
    }

    public boolean isCustomEncoded() {
        return customEncoded;
    }

    public boolean isEncoded() {
        return isEncoded;
    }

    public boolean isStreamingReady() {
        return streamingReady;
    }

    public String getStreamingUrl() {
        return stream;
    }

    public String getSecureStreamingUrl() {
        return secureStream;
    }
}
