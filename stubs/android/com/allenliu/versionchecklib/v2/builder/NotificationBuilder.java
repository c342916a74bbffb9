package com.allenliu.versionchecklib.v2.builder;

/**
 * Stand-in for versionchecklib (not served): the download notification's texts.
 */
public class NotificationBuilder {
    String contentTitle;
    String contentText;

    public static NotificationBuilder create() {
        return new NotificationBuilder();
    }

    /**
     * Ignored here, unlike versionchecklib, which applies it to its notification.
     */
    public NotificationBuilder setRingtone(boolean ringtone) {
        return this;
    }

    public NotificationBuilder setTicker(String ticker) {
        return this;
    }

    public NotificationBuilder setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public NotificationBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }
}
