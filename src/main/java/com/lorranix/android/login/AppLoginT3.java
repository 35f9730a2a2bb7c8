/*
 * Runs one login and registration screen variant on top of AppLogin. onSignup and onLogin read the
 * form and check the fields in a fixed order. The first failing check focuses that field and shows
 * an inline error, so only a form that passes every check reaches doRegister or doLogin. Each of
 * those builds a SearchRunnable whose doSearch stores the server reply in its own res field. Its
 * doneLoading then passes that same res to the inherited processRegisterResponse or
 * processLoginResponse.
 */
package com.lorranix.android.login;

import android.view.View;
import android.widget.EditText;

import com.lorranix.android.data.DataProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Action;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AppLoginT3 extends AppLogin {

	/**
	 * Points the inherited layout fields at the T3 login and registration layouts.
	 */
	public AppLoginT3() {
		LOGIN_LAYOUT = R.layout.app_login_t3;
		SIGNUP_LAYOUT = R.layout.app_register_t3;
	}

	/**
	 * Attaches the shared clearError touch listener to every field, so touching a field removes
	 * its old error. The checks then run top to bottom and stop at the first failure. Only a fully
	 * valid form is logged and sent.
	 */
	public void onSignup(View v) {

		final EditText email = (EditText) findViewById(R.id.email);
		final EditText cemail = (EditText) findViewById(R.id.cemail);
		final EditText password = (EditText) findViewById(R.id.password);
		final EditText cpassword = (EditText) findViewById(R.id.cpassword);
		final EditText firstName = (EditText) findViewById(R.id.firstName);
		final EditText lastName = (EditText) findViewById(R.id.lastName);
		final EditText phone = (EditText) findViewById(R.id.phone);
		final EditText username = (EditText) findViewById(R.id.username);
		

		email.setOnTouchListener(clearError);
		cemail.setOnTouchListener(clearError);
		password.setOnTouchListener(clearError);
		// The password rule text stays on the field as an error hint while it has focus and is
		// removed when focus leaves.
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                	password.setError(getString(R.string.password_validation_message));
                } else {
                	password.setError(null);
                }
            }
        });
		cpassword.setOnTouchListener(clearError);
		firstName.setOnTouchListener(clearError);
		lastName.setOnTouchListener(clearError);
		phone.setOnTouchListener(clearError);
		username.setOnTouchListener(clearError);
		
		// textFromEntry may return null, which is why each check below tests for null before
		// length.
		String firstNameStr = ProjectUtil.textFromEntry(firstName);
		String lastNameStr = ProjectUtil.textFromEntry(lastName);
		String phoneStr = ProjectUtil.textFromEntry(phone);
		String emailStr = ProjectUtil.textFromEntry(email);
		String cemailStr = ProjectUtil.textFromEntry(cemail);
		String passwordStr = ProjectUtil.textFromEntry(password);
		String cpasswordStr = ProjectUtil.textFromEntry(cpassword);
		String useridStr = ProjectUtil.textFromEntry(username);

		
		// password regular expression
		String passwordRegx = getCreateAction().getPasswordRegx();

		// Names need two or more characters: "" gets the required message, "A" gets the invalid
		// message and "Al" passes.
		if (firstNameStr == null || firstNameStr.length() < 1) {
			firstName.requestFocus();
			firstName.setError(getString(R.string.first_name_req));
		} else if (firstNameStr.length() < 2) {
			firstName.requestFocus();
			firstName.setError(getString(R.string.first_name_invalid));
		} else if (lastNameStr == null || lastNameStr.length() < 1) {
			lastName.requestFocus();
			lastName.setError(getString(R.string.last_name_req));
		} else if (lastNameStr.length() < 2) {
			lastName.requestFocus();
			lastName.setError(getString(R.string.last_name_invalid));
		} else if (phoneStr != null && phoneStr.length() > 0
				&& !ProjectUtil.isValidPhone(phoneStr)) {
			phone.requestFocus();
			phone.setError(getString(R.string.phone_invalid));
		} else if (emailStr == null || emailStr.length() < 1) {
			email.requestFocus();
			email.setError(getString(R.string.email_req));
		} else if (!ProjectUtil.isValidEmail(emailStr)) {
			email.requestFocus();
			email.setError(getString(R.string.email_invalid));
		} else if (!emailStr.equals(cemailStr)) {
			cemail.requestFocus();
			cemail.setError(getString(R.string.conf_email_invalid));
		} else if (useridStr == null || useridStr.length() < 1) {
			username.requestFocus();
			username.setError(getString(R.string.username_notempty));
		} else if (passwordRegx != null
				&& !Pattern.matches(passwordRegx, passwordStr)) {
			password.requestFocus();
			password.setError(getString(R.string.password_length));
		} else if (!passwordStr.equals(cpasswordStr)) {
			cpassword.requestFocus();
			cpassword.setError(getString(R.string.conf_pass_invalid));
		} else {

			// The analytics event is recorded only when the screen was opened with a from value.
			if (from != null) {
				FlurryLogger.logFlurryEvent("01- Create User Account",
						"Where Used", from);
			}

			doRegister(firstNameStr, lastNameStr, phoneStr, emailStr,
					passwordStr, useridStr);

		}
	}

	/**
	 * Sends the six form values as passthrough parameters along with the create action's own URL
	 * and parameters. If there is no create action, res stays null and null is handed to
	 * processRegisterResponse.
	 */
	private void doRegister(final String firstNameStr,
			final String lastNameStr, final String phoneStr,
			final String emailStr, final String passwordStr, final String useridStr) {
		SearchRunnable sr = new SearchRunnable(this,
				1, getString(R.string.registering)) {
			Response res = null;

			@Override
			protected void doneLoading() {
				processRegisterResponse(res);
			}

			@Override
			protected void doSearch() {
				Action createAction = getCreateAction();
				if (createAction != null) {
					// These keys are the names the server action receives; phone may be an empty
					// string because it is optional.
					Map<String, String> params = new HashMap<String, String>();
					params.put("firstName", firstNameStr);
					params.put("lastName", lastNameStr);
					params.put("phone", phoneStr);
					params.put("email", emailStr);
					params.put("password", passwordStr);
					params.put("userid", useridStr);
					res = server.initiateServerActionWithPassthrough(
							createAction.getUrl(),
							createAction.getParameters(), params);
				}
			}
		};
		sr.go();

	}

	/**
	 * Login needs a non-empty username of three or more characters and a non-empty password,
	 * checked in that order.
	 */
	@Override
	public void onLogin(View v) {

		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		password.setOnTouchListener(clearError);
		username.setOnTouchListener(clearError);

		String usernameText = ProjectUtil.textFromEntry(username);
		String passwordText = ProjectUtil.textFromEntry(password);

		if (usernameText == null || usernameText.length() < 1) {
			username.requestFocus();
			username.setError(getString(R.string.email_req));
		} else if (username.length() < 3) {
			username.requestFocus();
			username.setError(getString(R.string.email_invalid));
		} else if (passwordText == null || passwordText.length() < 1) {
			password.requestFocus();
			password.setError(getString(R.string.password_req));
		} else {

			doLogin(usernameText, passwordText);

		}
	}

	/**
	 * Authenticates with the auth action. On success it also replays a cached request under the
	 * new session before doneLoading passes res to processLoginResponse.
	 */
	private void doLogin(final String useridText, final String passwordText) {

		SearchRunnable sr = new SearchRunnable(this,
				1, getString(R.string.authenticating)) {
			Response res = null;

			@Override
			protected void doneLoading() {
				processLoginResponse(res);
			}

			@Override
			protected void doSearch() {
				Action authAction = getAuthAction();

				if (authAction != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userid", useridText);
					params.put("password", passwordText);

					res = server.initiateServerActionWithPassthrough(
							authAction.getUrl(),
							authAction.getParameters(), params);
					
					// A non-null reply with no error counts as a successful login.
					com.lorranix.android.xml.Error e = (res != null ? res.getError(): null); 
					
					if (res != null && e == null) {
						// A request cached earlier under "lastServerAction" is re-run with its
						// <SESSIONID> placeholder replaced. For example ";<SESSIONID>" becomes
						// ";jsessionid=" plus the current session id.
						String url = ServerCache.getCachedURL("lastServerAction");

						if (url != null) {
							url = url.replace("<SESSIONID>",
									"jsessionid=" + DataProvider._jsessionid);
							server.reExecute(url);
						}

						// The entry is cleared after any successful login, whether or not one was
						// cached, so a later login does not replay it again.
						ServerCache.cacheServerURL("lastServerAction", null);
					}
					
				}
			}
		};
		sr.go();
	}

}
