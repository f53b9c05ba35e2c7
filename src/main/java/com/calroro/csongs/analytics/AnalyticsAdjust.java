/*
 * Reports app events to Adjust: a caller passes one of the token constants below, and
 * sendAnalytics wraps it in an AdjustEvent and hands it to Adjust.trackEvent.
 */
package com.calroro.csongs.analytics;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AnalyticsAdjust {
    /**
     * Event tokens to pass as eventToken; the constant's name, not its value, tells which event
     * each one is.
     */
    public static final String FAVOURITE = "mc6ibz";
    public static final String PREMIUM_SUBSCRIBED = "by4fgt";
    public static final String ADD_TO_PLAYLIST = "hchgsa";
    public static final String TRACK_PLAY = "9apl8g";
    public static final String SIGNUP_FACEBOOK = "t721eg";
    public static final String LOGIN_FACEBOOK = "he2pgk";
    public static final String LOGIN = "5x3mrs";
    public static final String SIGNUP = "c2ybil";

    public static void sendAnalytics(Context context, String eventToken) {

        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }
}
