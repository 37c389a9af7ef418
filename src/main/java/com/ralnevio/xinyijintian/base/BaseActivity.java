package com.ralnevio.xinyijintian.base;

import android.app.AlertDialog;

import com.ralnevio.xinyijintian.R;
import com.ralnevio.xinyijintian.core.manager.OActivity;

public class BaseActivity extends OActivity {

	/**
	 * Tells the user of a winning message that has come in.
	 */
	public void showWinningDialog() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.winning_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
