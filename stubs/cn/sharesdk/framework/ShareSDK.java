/*
 * Stand-in for the ShareSDK share SDK (not served by any registry). It holds no connection, so
 * there is nothing to stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void stopSDK(Context context) {
    }
}
