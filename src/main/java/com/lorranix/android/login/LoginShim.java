/*
 * First screen of the app. It creates a fresh SearchProvider, opens a session on a worker thread
 * through SearchRunnable, then on the UI thread stores the answer and moves on. Terms of service
 * are shown when the answer carries them; otherwise the home screen opens. A failed or error
 * answer shows an alert instead.
 */
package com.lorranix.android.login;

import android.os.Bundle;

import com.lorranix.android.ActivityCommon;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's start: opens a session with the server, then shows the terms on the device's first
 * session, else the home screen.
 */
public class LoginShim extends ActivityCommon {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creating the provider here starts every launch from an empty session.
		final SearchProvider server = SearchProvider.getInstance(this);
		new SearchRunnable(this) {
			Response res = null;

			@Override
			protected void doSearch() {
				res = server.startSession(ProjectUtil.getGuid(LoginShim.this),
						ProjectUtil.getSignatureAppId(LoginShim.this), ProjectUtil.getDeviceID(LoginShim.this));
			}

			@Override
			protected void doneLoading() {
				if (res == null || res.getError() != null) {
					// The alert finishes this activity when OK is tapped.
					ProjectUtil.doAlertDialog(getString(R.string.server_issue), LoginShim.this, true);
					return;
				}
				// Stored before navigating, so the next screen's isAppKilled check finds a
				// session.
				server.setServerResp(res);
				if (res.getTos() != null) {
					Map<String, Object> extras = new HashMap<String, Object>();
					extras.put("TOS", res.getTos());
					ProjectUtil.sendIntentWithFilters(LoginShim.this, "TermsOfService", extras, false);
				} else {
					ProjectUtil.goHome(LoginShim.this);
				}
				// Finishing keeps Back from returning to this screen.
				finish();
			}
		}.go();
	}
}
