/*
 * Opens the ShareSDK one-key share dialog for a ShareObj and reacts to the result. A single shared
 * instance keeps the calling activity in a field, which the share callbacks and messageHandler
 * read when they fire. On completion the callback shows a success toast and, except for WeChat
 * favorites, sends CommonRequestHelper.share to credit the user. The reply arrives at
 * messageHandler as message 1, which toasts the rewards or the server's message and then stops
 * ShareSDK.
 */
package com.ralnevio.xinyijintian.utils;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.ralnevio.xinyijintian.R;
import com.ralnevio.xinyijintian.base.BaseActivity;
import com.ralnevio.xinyijintian.base.BaseApplication;
import com.ralnevio.xinyijintian.config.Constant;
import com.ralnevio.xinyijintian.core.ui.ViewInject;
import com.ralnevio.xinyijintian.data.Menu.ShareObj;
import com.ralnevio.xinyijintian.data.helper.CommonRequestHelper;
import com.ralnevio.xinyijintian.data.helper.NetStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils {
    /**
     * Created lazily. getInstance is synchronized, so concurrent first calls still build a single
     * instance.
     */
    private static ShareUtils instance;
    /**
     * Overwritten on every share call. A callback from an earlier share that fires later uses the
     * newest activity.
     */
    private BaseActivity activity;
    private ShareUtils() {

    }

    public static synchronized ShareUtils getInstance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    public void share(BaseActivity activity, final ShareObj shareObj) {
        this.activity = activity;
        // A new OnekeyShare is built on every call, so no setting carries over from one share to
        // the next.
        final OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shareObj.getTitle());
        oks.setTitleUrl(shareObj.getShareUrl());
        oks.setText(shareObj.getContent());

        // The same share URL serves as both the title link and the page link.
        oks.setUrl(shareObj.getShareUrl());
        // 内容为空时使用默认评论
        if(com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(shareObj.getContent())){
            oks.setComment(activity.getResources().getString(R.string.app_name));
        }else{
            oks.setComment(shareObj.getContent());
        }

        // 没有分享图片时使用应用logo
        if (shareObj.getImgUrl() != null && shareObj.getImgUrl().length() > 0) {
            oks.setImageUrl(shareObj.getImgUrl());
        }else {
            oks.setImageUrl(BaseApplication.getInstance().getAppConfig().getAbout().getLogoImageUrl());
        }
        // These callbacks toast through ShareUtils.this.activity, the field, rather than through
        // the method parameter.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int action) {
                ViewInject.toast(ShareUtils.this.activity.getString(R.string.share_cancel));
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                ViewInject.toast(ShareUtils.this.activity.getString(R.string.share_success));
                // A share to WeChat favorites only shows the toast; no reward request is sent for
                // it.
                if(!platform.getName().equals(WechatFavorite.NAME)) {
                    //分享成功时,计算积分及经验
                    CommonRequestHelper.share(ShareUtils.this.activity, shareObj.getUserId(), shareObj.getShareType(), shareObj.getShareId(), messageHandler);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                ViewInject.toast(ShareUtils.this.activity.getString(R.string.share_fail));
            }
        });
        // show is called last, after every setting, so the dialog opens with the full
        // configuration.
        oks.setPlatform(shareObj.getPlatform());
        oks.setSilent(true);
        oks.show(activity);
    }

    /**
     * new Handler() binds to the Looper of the thread that creates the singleton. The first
     * getInstance call must therefore run on a thread with a Looper, and replies are handled on
     * that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    NetStatus ns = (NetStatus) msg.obj;
                    // When info equals "500", ns.json is parsed, and its msg field, itself a JSON
                    // string, is parsed again to read the rewards. Any other info shows a toast of
                    // ns.object.
                    if ("500".equals(ns.info)) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(ns.json);
                            obj = new JSONObject(obj.optString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // optInt gives 0 for a missing key, and each reward clause is added only
                        // when its value is positive. With add_jifen 5 and add_empiric 0, the
                        // toast is the success text plus a single clause with 5 and POINTS_NAME.
                        int jifenInt = obj.optInt("add_jifen");
                        int expInt = obj.optInt("add_empiric");
                        StringBuilder sb = new StringBuilder();
                        sb.append("分享成功");
                        if(jifenInt > 0) {
                            sb.append(",获得").append(jifenInt).append(Constant.TypeLable.POINTS_NAME);
                        }
                        if(expInt > 0) {
                            sb.append(",获得").append(expInt).append("经验");
                        }
                        ViewInject.toast(sb.toString());

                    } else {
                        ViewInject.toast(ns.object.toString());
                    }
                    // ShareSDK is stopped after either branch, using the stored activity.
                    ShareSDK.stopSDK(activity);
                    break;
                default:
                    break;
            }

        }
    };

}
