/*
 * Links the device to an agent by a code the user types into a dialog-style window. onOk validates
 * the code, and submitRequest logs it and calls brandUser with the code, device id, guid and
 * signature app id. doneLoading then shows one of three alerts: server issue, success or the
 * server's error. Confirming the success alert returns RESULT_OK, finishes, and re-opens
 * "LoginShim" when the activity was started with restartapp. An analytics session is opened in
 * onStart and closed in onStop.
 */
package com.lorranix.android.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;

public class BrandUserActivity extends AppActivity {
	/**
	 * One listener instance is shared by the fields and clears a field's error when it is touched.
	 */
	ClearEditText clearError = new ClearEditText();
	/**
	 * Stays null when onCreate skips setup because isAppKilled reports true.
	 */
	protected SearchProvider server = null;
	String from = null;
	boolean restartapp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the app is reported killed, none of the setup below runs, so server, from and
		// restartapp keep their defaults.
		if(!ProjectUtil.isAppKilled(this)){
			requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
			setContentView(R.layout.brand_user_screen);
			// Fills the screen width while the height wraps the content, giving a dialog-like
			// window.
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			server = SearchProvider.getInstance();
			from = getIntent().getStringExtra("from");
			restartapp = getIntent().getBooleanExtra("restartapp", false); 
			if (from != null && from.length() > 0) {
				FlurryLogger.logFlurryEvent("01- Manual Branding", "Where Used",
						from);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		// 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes.
		FlurryAgent.setContinueSessionMillis(30 * 60 * 1000);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onCancel(View v) {
		finish();
	}

	/**
	 * An empty code gets the "needed" message and a one-character code gets the "invalid" message.
	 * Otherwise the code is trimmed and sent, because the length checks use the text as
	 * textFromEntry returns it.
	 */
	public void onOk(View v) {

		final EditText textCode = (EditText) findViewById(R.id.textCode);
		textCode.setOnTouchListener(clearError);
		String textCodeStr = ProjectUtil.textFromEntry(textCode);

		if (textCodeStr == null || textCodeStr.length() < 1) {
			textCode.requestFocus();
			textCode.setError(getString(R.string.agent_code_needed));
		} else if (textCodeStr.length() < 2) {
			textCode.requestFocus();
			textCode.setError(getString(R.string.agent_code_invalid));
		} else {
			submitRequest(textCodeStr.trim());
		}
	}

	private void submitRequest(final String textCode) {

		FlurryLogger
				.logFlurryEvent("01- Manual Branding", "TextCode", textCode);
		SearchRunnable sr = new SearchRunnable(this,
				1, getString(R.string.verifying_str)) {

			Response res = null;

			@Override
			protected void doneLoading() {

				// The three outcomes are chosen in order: a null reply shows the server-issue
				// alert, a reply without an error shows its message or the default linked text,
				// and a reply with an error is logged and its message shown.
				com.lorranix.android.xml.Error er = (res != null ? res.getError() : null);
				String message = (res != null ? res.getMessage() : null);

				if (res == null) {
					ProjectUtil.doAlertDialog(
							getString(R.string.server_issue),
							BrandUserActivity.this, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
				} else if (er == null) {
					if (message == null) {
						message = getString(R.string.agent_linked);
					}

					ProjectUtil.doAlertDialog(message, BrandUserActivity.this,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									Intent intent = new Intent();
									// The result is set before finish so the caller receives
									// RESULT_OK; the restart intent is sent only after finishing.
									setResult(RESULT_OK, intent);
									finish();
									if(restartapp)
										ProjectUtil.sendIntentWithFilters(BrandUserActivity.this, "LoginShim", null, true);
								}
							});
				} else if (er != null) {
					FlurryLogger.logFlurryEvent("01- Manual Branding",
							"Error", textCode + " - " + er.getErrorMessage());
					ProjectUtil.doAlertDialog(er.getErrorMessage(),
							BrandUserActivity.this, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
				}
			}

			@Override
			protected void doSearch() {
				String deviceId = ProjectUtil.getDeviceID(BrandUserActivity.this);
				String guid = ProjectUtil.getGuid(BrandUserActivity.this);
				int sigId = ProjectUtil.getSignatureAppId(BrandUserActivity.this);
				res = server.brandUser(textCode, deviceId, guid, sigId);
			}
		};
		sr.go();
	}

	/*
	 * Clear the error indicator of a touched field
	 */
	class ClearEditText implements View.OnTouchListener {
		/**
		 * Returns false so the touch still reaches the view's normal handling, such as focus and
		 * cursor placement.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof TextView) {
				((TextView) v).setError(null);
			}
			return false;
		}
	}
}
