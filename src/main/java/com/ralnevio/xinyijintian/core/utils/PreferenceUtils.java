package com.ralnevio.xinyijintian.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Named preferences that keep Serializable objects, each stored as Base64 of its serialized form.
 */
public class PreferenceUtils {

	private final SharedPreferences preferences;

	public PreferenceUtils(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putObject(String key, Serializable object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
	}

	/**
	 * The object stored under key, or null when there is none or it can no longer be read.
	 */
	public Object getObject(String key) {
		String stored = preferences.getString(key, null);
		if (stored == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(
				new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			OLog.log("PreferenceUtils", "unreadable " + key + ": " + e);
			return null;
		}
	}
}
