/*
 * Runs a login form for user name and password. onCreate shows any status text passed in the
 * "message" extra, wires the cancel and login buttons, and shows a find-agent link when the stored
 * login response's config provides a label. submitLogin checks lengths, hashes the password with a
 * new salt, and sends the salt, user name and hash to priorityLogin. On success it records the
 * session and agent id in DataProvider and preferences, logs analytics, and once the alert is
 * confirmed refreshes the home screen and finishes with RESULT_OK. Failures are shown in the
 * status TextView.
 */
package com.lorranix.android.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorranix.android.AppActivity;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Response;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class PriorityLoginActivity extends AppActivity {
	private static final String TAG = "PriorityLoginActivity";
	/**
	 * Set in onCreate; every request in this class goes through it.
	 */
	SearchProvider server = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
		setContentView(R.layout.priority_login_input);

		server = SearchProvider.getInstance();

		EditText password = (EditText) findViewById(R.id.password);
		password.setTypeface(Typeface.DEFAULT);
		// The transformation method masks the typed characters.
		password.setTransformationMethod(new PasswordTransformationMethod());
		
		String status = getIntent().getStringExtra("message");
		final TextView tv = (TextView) findViewById(R.id.status);
		// A null or empty message hides the status line entirely instead of leaving a blank gap.
		if (status != null && status.length() > 0) {
			tv.setText(status);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setText("");
			tv.setVisibility(View.GONE);
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ProjectUtil.DEVICE_WIDTH;
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tv.setText("");
				tv.setVisibility(View.GONE);
				submitLogin();
			}
		});

		updateFindAgent();
		
	}
	
	/**
	 * The link is shown only when the stored login response has a config with an AGENT_OFFICE_LINK
	 * value, and that value becomes the link text. With no stored response or no value, the whole
	 * layout is hidden.
	 */
	private void updateFindAgent() {
		Response loginResponse =server.getLoginServerResp();
		AppConfig config = (loginResponse != null ? loginResponse.getAppConfig() : null);
		
		String agentLabel = null;
		if (config != null) { 
			agentLabel = config.getValue("AGENT_OFFICE_LINK");
		}
		
		if (agentLabel != null) {
			findViewById(R.id.findAgentLayout).setVisibility(View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.agentLink);
			tv.setText(agentLabel);
			tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
					invokeOfficeAgentSearch(); 
				}
			});
		} else {
			findViewById(R.id.findAgentLayout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the office/agent search screen. On success the reply is cached in DataDictionary and
	 * its key is passed as "chacheParam" so the next screen can look it up. A reply with an error
	 * still opens the screen, only without that key. A null reply shows the server-issue alert.
	 */
	private void invokeOfficeAgentSearch() {

		final Map<String, Object> params = new HashMap<String, Object>();
		SearchRunnable sr = new SearchRunnable(this,
				1,
				getString(R.string.retreving_search_settings), false) {
			Response r = null;

			@Override
			protected void doneLoading() {
				if (r != null) {
					com.lorranix.android.xml.Error err = r.getError();
					if (err == null) {
						DataDictionary.getInstance().putData(
								"officeagentScreenXML", r);
						params.put("chacheParam", "officeagentScreenXML");
						ProjectUtil.sendIntentWithFilters(
								PriorityLoginActivity.this, "OfficeAgentSearch",
								params, false);
					} else {
						ProjectUtil.sendIntentWithFilters(
								PriorityLoginActivity.this, "OfficeAgentSearch",
								params, false);
					}
				} else {
					ProjectUtil.doAlertDialog(
							getString(R.string.server_issue),
							PriorityLoginActivity.this, false);
				}
			}

			@Override
			protected void doSearch() {
				String guid = ProjectUtil.getGuid(PriorityLoginActivity.this);
				int sigId = ProjectUtil.getSignatureAppId(PriorityLoginActivity.this);
				r = server.reterivingOfficeAgentSearchScreen(guid, sigId);
			}
		};
		sr.go();
	}

	/**
	 * Both user name and password need three or more characters. For example "ab" with "secret"
	 * fails with one combined message and sends nothing.
	 */
	private void submitLogin() {
		EditText userName = (EditText) findViewById(R.id.userName);
		EditText password = (EditText) findViewById(R.id.password);

		String userNamestr = ProjectUtil.textFromEntry(userName);
		String passwordstr = ProjectUtil.textFromEntry(password);

		final TextView tv = (TextView) findViewById(R.id.status);

		if (userNamestr == null || userNamestr.length() < 3
				|| passwordstr == null || passwordstr.length() < 3) {
			tv.setText(R.string.invalid_user_pass);
			tv.setVisibility(View.VISIBLE);
		} else {
			
			ProjectUtil.hideKeyboard(this, password);
			tv.setText("");
			tv.setVisibility(View.GONE);
			try {
				
				// The same salt that produced the hash is sent with it in doSearch. If either call
				// throws NoSuchAlgorithmException, the error is only logged and no request is
				// made.
				String salt = ProjectUtil.getSalt();
				final String encPass = ProjectUtil.getHash(passwordstr, salt);
				SearchRunnable sr = new SearchRunnable(this,
						1, getString(R.string.validating)) {
					Response res = null;

					@Override
					protected void doneLoading() {

						// The branches run in order: a server error first, then a null reply, then
						// success, so a reply carrying an error never reaches the success path.
						com.lorranix.android.xml.Error err = (res != null ? res.getError() : null);
						if (err != null) {
							String message = err.getErrorMessage();
							tv.setText(message);
							tv.setVisibility(View.VISIBLE);
							FlurryLogger.logFlurryEvent("01-Pro Login", 
									"Authentication Reponse",
									message);

						} else if (res == null) {
							tv.setText(R.string.server_issue);
							tv.setVisibility(View.VISIBLE);
						} else {
							tv.setVisibility(View.GONE);

							// The stored server response is replaced only when the reply has a
							// main menu.
							MainMenu mm = (res != null ? res.getMainMenu() : null);
							if (mm != null) {
								server.setServerResp(res);
							}
							
							String message = (res != null ?res.getMessage() : null);
							DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
							DataProvider.clientVariables.put("{AGENTID}", userNamestr);
							ProjectUtil.updatePrefStringParam(PriorityLoginActivity.this, "agentid", userNamestr);
							
							// An empty brand name is used when the reply has no branding info.
							String brName = (res.getBrinfo() != null ? res.getBrinfo().getName() : "");
							// The old SECURE_SESSION value is read before it is overwritten, so
							// the first-time event fires only when no earlier session was stored.
							String prevSecureSession = ProjectUtil.readPrefStringParam(PriorityLoginActivity.this, "SECURE_SESSION");
							if(prevSecureSession == null || prevSecureSession.length() < 1) { 
								FlurryLogger.logFlurryEvent("01-App Sessions", 
											"App Session Pro Users 1st time Athenticated",
											brName);
							}
							ProjectUtil.updatePrefStringParam(PriorityLoginActivity.this, "SECURE_SESSION", DataProvider._jsessionid);

							if (message != null) {
								FlurryLogger.logFlurryEvent("01-Pro Login", 
				    					"Authentication Reponse",
				    					message);
							}
							ProjectUtil.doAlertDialog("Login Successful.",
									PriorityLoginActivity.this, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.cancel();
											Intent intent = new Intent();
											setResult(RESULT_OK, intent);
											// The home screen is refreshed with this reply before
											// the activity finishes.
											ProjectUtil.refreshHomeScreen(res,PriorityLoginActivity.this);
											finish();
										}
								});							
						}
					}

					@Override
					protected void doSearch() {
						res = server.priorityLogin(salt,userNamestr,encPass);
					}
				};
				sr.go();
			
            } catch (NoSuchAlgorithmException e) {
                Log.i(TAG, "Exception in Encrypting password");
                e.printStackTrace();
            }
			
		}
	}
}
