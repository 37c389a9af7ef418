/*
 * Stand-in for the iFlytek speech SDK (not served by any registry): the app's registration. No
 * speech service is reached, so the registration is only kept.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
