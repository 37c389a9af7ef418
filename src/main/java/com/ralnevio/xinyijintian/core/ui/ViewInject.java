/*
 * Shows a short toast through the application context, so a caller needs no activity of its own.
 */
package com.ralnevio.xinyijintian.core.ui;

import android.widget.Toast;

import com.ralnevio.xinyijintian.base.BaseApplication;

public class ViewInject {

	public static void toast(String msg) {
		Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
