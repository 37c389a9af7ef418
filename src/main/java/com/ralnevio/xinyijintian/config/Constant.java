package com.ralnevio.xinyijintian.config;

public class Constant {

	/** The Android client, as the chat server knows it. */
	public static final int CLIENT_TYPE = 1;

	public static class TypeLable {
		public static final String POINTS_LABEL = "积分";
		public static final String POINTS_NAME = "积分";
		/** The share pages' base address, the setting "share.base.url" (this machine unless set). */
		public static final String SHARE_BASE_URL = System.getProperty("share.base.url", "http://localhost/");
		public static final String SHARE_URL_SUFFIX = "&from=app";
	}
}
