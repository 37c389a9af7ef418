/*
 * Stand-in for the ShareSDK one-key share dialog (not served by any registry). No share target is
 * reached: show() keeps what is shared and reports, on the main thread, a completed share on the
 * platform named by setPlatform, or an error where none is named.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private PlatformActionListener callback;
    private String platform;

    public void disableSSOWhenAuthorize() {
        params.put("sso", false);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setSilent(boolean silent) {
        params.put("silent", silent);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform == null) {
                    callback.onError(null, Platform.ACTION_SHARE, new IllegalStateException("no platform named"));
                } else {
                    callback.onComplete(new Platform(platform), Platform.ACTION_SHARE, new HashMap<String, Object>(params));
                }
            }
        });
    }
}
