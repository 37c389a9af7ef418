/*
 * Builds the share links the app hands out for shops, posts, listings, houses, news, products,
 * yellow pages, one-yuan items, lucky money, jobs and member invites. Each link starts from a
 * static template that joins Constant.TypeLable.SHARE_BASE_URL, a page path with its query and
 * usually SHARE_URL_SUFFIX, and String.format fills in the id. Most builders then add "&scode="
 * plus Util.encodeShareCode of a code when that code is non-empty, and finish with
 * SHARE_URL_SUFFIX. The class keeps no mutable state, so its methods need no call order.
 */
package com.ralnevio.xinyijintian.utils;

import com.ralnevio.xinyijintian.config.Constant;
import com.ralnevio.xinyijintian.data.LoginBean;

public class ShareUrlUtils {
    /**
     * Each template is built once when the class loads, and every %s is filled by String.format in
     * the matching builder. The query already starts with "?", so every later parameter is joined
     * with "&".
     */
    private static final String outShopUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/outshop.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String shopUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/shop.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String bbsDetailUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/bbs_detail.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String usedItemUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/useditem.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String houseUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/house.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String newsUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/news.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    /**
     * Unlike the other templates, this one ends right after the id with no SHARE_URL_SUFFIX.
     * productShareUrl adds the suffix after the optional scode.
     */
    private static final String productUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/product.php?accid=127&id=%s";
    private static final String yellowPageUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/yellow.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    /**
     * Uses positional placeholders, so the first format argument fills pid and the second fills
     * tid. oneYuanProductShareUrl passes productId and then tid.
     */
    private static final String oneYuanProductDetailUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/1yuan_products_detail.php?accid=127&pid=%1$s&tid=%2$s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String oneYuanProductCommentUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/1yuan_products_comment.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String luckMoneyDetailUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/luck_moneys_detail.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    /**
     * Carries a user id in uid rather than a content id, and only myLuckMoneysShareUrl fills it.
     */
    private static final String myLuckMoneysUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/myluck_moneys.php?accid=127&uid=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String jobDetailUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/job_detail.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    private static final String dynamicUrl = Constant.TypeLable.SHARE_BASE_URL
            + "wweb_8/dynamic.php?accid=127&id=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;
    /**
     * Only memberInvitesShareUrl fills this template, putting a user id in uid.
     */
    private static final String memberInvitesUrl = Constant.TypeLable.SHARE_BASE_URL
            + "/wweb_8/member_invites.php?accid=127&uid=%s"
            + Constant.TypeLable.SHARE_URL_SUFFIX;

    /**
     * Returns an empty string, not a link, when userId is null or empty, so callers must handle
     * "". Otherwise the same userId fills uid and, encoded by Util.encodeShareCode, becomes scode.
     * For userId "42" the result is the template with uid=42, then "&scode=" and the encoded 42,
     * then the suffix.
     */
    public static String myLuckMoneysShareUrl(String userId){
        if(com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(userId)){
            return "";
        }
        return String.format(myLuckMoneysUrl,userId) + "&scode=" + Util.encodeShareCode(userId) + Constant.TypeLable.SHARE_URL_SUFFIX;
    }

    /**
     * Tags a caller-built link with the logged-in user's code. When loginBean exists and its id is
     * non-empty, that id is encoded as scode before the suffix. A null bean or an empty id gives
     * baseUrl plus the suffix only. baseUrl must already hold a query, because scode is joined
     * with "&".
     */
    public static String appendLoginCode(String baseUrl, LoginBean loginBean) {
        if (loginBean == null || com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(loginBean.id)) {
            return baseUrl + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return baseUrl + "&scode=" + Util.encodeShareCode(loginBean.id)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    /**
     * This is the pattern shared by the id-based builders below. A null or empty scode leaves the
     * scode parameter out; otherwise the scode goes through Util.encodeShareCode and is never
     * added raw. The id is not checked, and String.format writes a null id as the text "null".
     */
    public static String yellowPageShareUrl(String yellowPageId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(yellowPageUrl, yellowPageId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(yellowPageUrl, yellowPageId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    /**
     * productId and tid fill pid and tid in that order. The scode rule is the same as in
     * yellowPageShareUrl.
     */
    public static String oneYuanProductShareUrl(String productId, String tid, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(oneYuanProductDetailUrl, productId, tid) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(oneYuanProductDetailUrl, productId, tid) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    /**
     * Adds no scode and no further suffix, and does not check userId, so a null id appears as
     * "null" in uid.
     */
    public static String memberInvitesShareUrl(String userId) {
        return String.format(memberInvitesUrl, userId);
    }
    /**
     * Adds the suffix only when there is no bean or its id is empty. For a logged-in user the link
     * comes back unchanged, with no scode.
     */
    public static String appendSuffixWithoutLogin( String baseUrl, LoginBean loginBean) {
        if (loginBean == null || com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(loginBean.id)) {
            return baseUrl + Constant.TypeLable.SHARE_URL_SUFFIX;
        }
        return baseUrl;
    }

    public static String luckMoneyDetailShareUrl(String luckMoneyId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(luckMoneyDetailUrl, luckMoneyId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(luckMoneyDetailUrl, luckMoneyId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    /**
     * Because productUrl has no suffix of its own, the result carries SHARE_URL_SUFFIX only once,
     * at the end.
     */
    public static String productShareUrl(String productId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(productUrl, productId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(productUrl, productId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    /**
     * Applies the same scode-then-suffix rule to any url. That url must already have a query
     * string, because scode is joined with "&".
     */
    public static String appendScodeToUrl(String url, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return url + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return url + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    public static String newsShareUrl(String newsId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(newsUrl, newsId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(newsUrl, newsId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    public static String usedItemShareUrl(String usedItemId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(usedItemUrl, usedItemId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(usedItemUrl, usedItemId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    public static String houseShareUrl(String houseId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(houseUrl, houseId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(houseUrl, houseId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    public static String bbsDetailShareUrl(String detailId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(bbsDetailUrl, detailId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(bbsDetailUrl, detailId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    public static String shopShareUrl(String shopId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(shopUrl, shopId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(shopUrl, shopId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    public static String outShopShareUrl(String outShopId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(outShopUrl, outShopId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(outShopUrl, outShopId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    /**
     * oneYuanId fills the comment template's single id. Unlike the one-yuan detail link, this link
     * has no tid.
     */
    public static String oneYuanCommentShareUrl(String oneYuanId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(oneYuanProductCommentUrl, oneYuanId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(oneYuanProductCommentUrl, oneYuanId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }

    public static String jobDetailShareUrl(String jobId, String scode) {
        if (com.ralnevio.xinyijintian.core.utils.StringUtils.isEmpty(scode)) {
            return String.format(jobDetailUrl, jobId) + Constant.TypeLable.SHARE_URL_SUFFIX;
        } else {
            return String.format(jobDetailUrl, jobId) + "&scode=" + Util.encodeShareCode(scode)+ Constant.TypeLable.SHARE_URL_SUFFIX;
        }
    }
}
