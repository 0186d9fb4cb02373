/*
 * Pairs each supported media type with its header value and a flag for whether it may be shown
 * inline; DEFAULT is the generic binary type and is not inlineable.
 */
package com.lanladex.common.domain;

/*
 * mime content types, each with whether it can be shown inline
 */
public enum EContentType {
    DEFAULT("application/octet-stream", false),
    APPLICATION_PDF("application/pdf", false),
    APPLICATION_JSON("application/json", true),
    APPLICATION_ZIP("application/zip", false),
    AUDIO_MPEG("audio/mpeg", true),
    AUDIO_WMA("audio/x-ms-wma", true),
    AUDIO_REAL("audio/vnd.rn-realaudio", true),
    AUDIO_WAV("audio/x-wav", true),
    IMAGE_GIF("image/gif", true),
    IMAGE_JPEG("image/jpeg", true),
    IMAGE_PNG("image/png", true),
    IMAGE_TIFF("image/tiff", true),
    TEXT_HTML("text/html", false),
    TEXT_PLAIN("text/plain", false),
    TEXT_XML("text/xml", true),
    VIDEO_MPEG("video/mpeg", true),
    VIDEO_MP4("video/mp4", true),
    VIDEO_QUICKTIME("video/quicktime", true),
    VIDEO_X_MS_WMV("video/x-ms-wmv", true);
    /**
     * Exact string for a content type header, returned unchanged by getHeaderName.
     */
    private String headerName;
    /**
     * Chosen per constant rather than by type family: text/plain and text/html are false, while
     * text/xml is true.
     */
    private boolean isInlineable;

    private EContentType(String headerName, boolean isInlineable) {
        this.headerName = headerName;
        this.isInlineable = isInlineable;
    }

    public String getHeaderName() {
        return headerName;
    }

    public boolean isInlineable() {
        return isInlineable;
    }

}
