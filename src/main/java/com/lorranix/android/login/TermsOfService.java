/*
 * Shows the terms text from the "TOS" extra in a dialog that cannot be dismissed by tapping
 * outside or pressing back. Accept finishes the activity and goes home. Decline clears all stored
 * app data and finishes.
 */
package com.lorranix.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

/*
 * TOS Screen
 */
public class TermsOfService extends ActivityCommon {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tos = getIntent().getStringExtra("TOS");
		
		final Activity service = this;
		
		// finish is called first and then doNext sends the user home using this activity as
		// context.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				service.finish();
				doNext();
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// terms declined: clear stored data
				ProjectUtil.clearAllData(service);
				dialog.cancel();
				service.finish();
			}
		};
		DialogInterface.OnKeyListener keylisten = new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes the back key; together with setCancelable(false), only
				// the two buttons can close the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		};

		AlertDialog.Builder winAlert = (new AlertDialog.Builder(this))
				.setCancelable(false);
		winAlert.setIcon(R.drawable.icon);
		winAlert.setTitle("Terms Of Service");

		winAlert.setMessage(tos);

		winAlert.setOnKeyListener(keylisten);
		winAlert.setNeutralButton(getString(R.string.btn_accept),
				okListener);
		winAlert.setNegativeButton(getString(R.string.btn_decline),
				cancelListener);

		AlertDialog ad = winAlert.create();
		ad.show();
	}

	/**
	 * Accepting the terms leads to the home screen.
	 */
	private void doNext() {

		ProjectUtil.goHome(this);

	}

}
