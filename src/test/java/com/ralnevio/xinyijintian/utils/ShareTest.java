/*
 * Tests the share links built by ShareUrlUtils and the share flow of ShareUtils under Robolectric.
 * Here OnekeyShare shows no dialog: it posts a completion, or an error when no platform is named,
 * to the main looper. A completed Wechat share is reported to the backend at backend.url, and the
 * backend's reward message is toasted. A WechatFavorite share toasts share_success just once, with
 * the backend address pointing at a closed port, and a share with no platform toasts share_fail.
 */
package com.ralnevio.xinyijintian.utils;

import static com.ralnevio.xinyijintian.TestSupport.app;
import static com.ralnevio.xinyijintian.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralnevio.xinyijintian.activity.im.ChatMsgWindowActivity;
import com.ralnevio.xinyijintian.base.BaseActivity;
import com.ralnevio.xinyijintian.config.Constant;
import com.ralnevio.xinyijintian.data.LoginBean;
import com.ralnevio.xinyijintian.data.Menu.ShareObj;
import com.ralnevio.xinyijintian.stubs.BackendServer;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * A link is the share base plus wweb_8/, the page, accid=127 and the ids, then the suffix. A
     * user code adds &scode= and the code in URL-safe Base64 without padding, then the suffix
     * again. For example, "??>" is the bytes 3F 3F 3E, which is "Pz8+" in standard Base64 and
     * "Pz8-" here, and "12" becomes "MTI".
     */
    private static final String BASE = Constant.TypeLable.SHARE_BASE_URL + "wweb_8/";
    private static final String SUFFIX = Constant.TypeLable.SHARE_URL_SUFFIX;

    @Test
    public void shareLinks() {
        // An empty code still appends the suffix twice with no scode, while the null code of the
        // product link below appends it once.
        assertEquals(BASE + "news.php?accid=127&id=5" + SUFFIX + SUFFIX, ShareUrlUtils.newsShareUrl("5", ""));
        assertEquals(BASE + "news.php?accid=127&id=5" + SUFFIX + "&scode=Pz8-" + SUFFIX,
                ShareUrlUtils.newsShareUrl("5", "??>"));
        assertEquals(BASE + "product.php?accid=127&id=9" + SUFFIX, ShareUrlUtils.productShareUrl("9", null));
        assertEquals(BASE + "1yuan_products_detail.php?accid=127&pid=P&tid=T" + SUFFIX + "&scode=YQ" + SUFFIX,
                ShareUrlUtils.oneYuanProductShareUrl("P", "T", "a"));
        // An empty user id gives an empty link instead of a URL.
        assertEquals("", ShareUrlUtils.myLuckMoneysShareUrl(""));
        assertEquals(BASE + "myluck_moneys.php?accid=127&uid=12" + SUFFIX + "&scode=MTI" + SUFFIX,
                ShareUrlUtils.myLuckMoneysShareUrl("12"));

        // A LoginBean with no id counts as logged out, so appendLoginCode adds only the suffix.
        // appendSuffixWithoutLogin adds the suffix for a null user but leaves the URL unchanged
        // once the user has an id.
        LoginBean user = new LoginBean();
        assertEquals("u?a=1" + SUFFIX, ShareUrlUtils.appendLoginCode("u?a=1", user));
        assertEquals("u?a=1" + SUFFIX, ShareUrlUtils.appendSuffixWithoutLogin("u?a=1", null));
        user.id = "7";
        assertEquals("u?a=1&scode=Nw" + SUFFIX, ShareUrlUtils.appendLoginCode("u?a=1", user));
        assertEquals("u?a=1", ShareUrlUtils.appendSuffixWithoutLogin("u?a=1", user));
    }

    /**
     * Builds a news share of item 5 for user 7. A null platform leaves none named, which ends in
     * an error callback.
     */
    private static ShareObj page(String platform) {
        ShareObj page = new ShareObj();
        page.setTitle("news");
        page.setShareUrl(ShareUrlUtils.newsShareUrl("5", "7"));
        page.setUserId("7");
        page.setShareType("news");
        page.setShareId("5");
        page.setPlatform(platform);
        return page;
    }

    @Test
    public void shareIsReportedAndItsRewardToastedOnce() throws Exception {
        // The same share sent twice must first toast the reward and then the backend's
        // already-shared message.
        BackendServer backend = new BackendServer(0, Files.createTempDirectory("backend").toFile());
        System.setProperty("backend.url", "http://127.0.0.1:" + backend.getPort() + "/");
        BaseActivity activity = Robolectric.buildActivity(ChatMsgWindowActivity.class).setup().get();
        try {
            ShareUtils.getInstance().share(activity, page("Wechat"));
            await(() -> "分享成功,获得2积分,获得1经验".equals(ShadowToast.getTextOfLatestToast()));
            ShareUtils.getInstance().share(activity, page("Wechat"));
            await(() -> "已分享过,不再获得奖励".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.stop();
            activity.finish();
        }
    }

    @Test
    public void favouriteIsNotReportedAndNoPlatformFails() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(ChatMsgWindowActivity.class).setup().get();
        System.setProperty("backend.url", "http://127.0.0.1:1/");
        // The share callback is posted to the main looper, so the looper is run. The test then
        // sleeps so any background request can finish, and runs the looper again before counting
        // toasts.
        ShareUtils.getInstance().share(activity, page("WechatFavorite"));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app().getString(com.ralnevio.xinyijintian.R.string.share_success), ShadowToast.getTextOfLatestToast());
        // With no platform named, onError fires and share_fail is toasted once the looper runs.
        ShareUtils.getInstance().share(activity, page(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(com.ralnevio.xinyijintian.R.string.share_fail), ShadowToast.getTextOfLatestToast());
        activity.finish();
    }
}
