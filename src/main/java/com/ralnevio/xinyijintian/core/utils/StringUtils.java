package com.ralnevio.xinyijintian.core.utils;

/**
 * isEmpty comes from the app's utils.StringUtils.
 */
public class StringUtils extends com.ralnevio.xinyijintian.utils.StringUtils {

	public static boolean isNullOrEmpty(String str) {
		return isEmpty(str);
	}
}
