/*
 * Gson fills these private fields directly from the JSON, so no setters are needed.
 */
package com.ralnevio.xinyijintian.data;

/**
 * The app's settings, shipped as res/raw/app_config.json.
 */
public class AppConfig {

	private About about;

	public About getAbout() {
		return about;
	}

	public static class About {
		private String logoImageUrl;

		public String getLogoImageUrl() {
			return logoImageUrl;
		}
	}
}
