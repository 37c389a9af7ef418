package com.ralnevio.xinyijintian.data.helper;

import android.app.Activity;
import android.os.Handler;

import com.ralnevio.xinyijintian.core.http.HttpConfig;

/**
 * Backend calls made from several screens.
 */
public class CommonRequestHelper {

	public static final int REQUEST_SHARE = 16390;

	/**
	 * Reports a share to the backend; the reply goes to handler as HttpHelper hands it.
	 */
	public static void share(Activity activity, String userId, String shareType, String shareId,
			Handler handler) {
		Param param = new Param("share")
				.add("userid", userId)
				.add("sharetype", shareType)
				.add("shareid", shareId);
		HttpHelper.send(activity, activity, "", HttpConfig.RequestMode.SOAP, false,
				param.getParams(), null, false, REQUEST_SHARE, handler);
	}
}
