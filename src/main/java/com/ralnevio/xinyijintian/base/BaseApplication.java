package com.ralnevio.xinyijintian.base;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.ralnevio.xinyijintian.R;
import com.ralnevio.xinyijintian.core.utils.PreferenceUtils;
import com.ralnevio.xinyijintian.data.AppConfig;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class BaseApplication extends Application {

	private static BaseApplication instance;
	private AppConfig appConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * The logged-in user's preferences; the user is stored under "APP_USER_KEY".
	 */
	public PreferenceUtils getUserPreferences(Context context) {
		return new PreferenceUtils(context, "APP_USER_INFO");
	}

	/**
	 * This device's id for the chat server. Not getDeviceId(): since API 34 Context has an int
	 * getDeviceId() of its own.
	 */
	public String getAppDeviceId() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The app's settings, read once from res/raw/app_config.json.
	 */
	public synchronized AppConfig getAppConfig() {
		if (appConfig == null) {
			appConfig = new Gson().fromJson(new InputStreamReader(
					getResources().openRawResource(R.raw.app_config), StandardCharsets.UTF_8),
					AppConfig.class);
		}
		return appConfig;
	}
}
