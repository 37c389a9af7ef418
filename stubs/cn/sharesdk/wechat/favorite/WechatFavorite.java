/*
 * Stand-in for the ShareSDK share SDK (not served by any registry): the WeChat favourites target.
 */
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {

    public static final String NAME = "WechatFavorite";

    public WechatFavorite() {
        super(NAME);
    }
}
