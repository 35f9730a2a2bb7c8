/*
 * Checks where LoginShim leads on launch: the terms screen on a device's first start, home
 * afterwards, and the server_issue dialog when no server answers. Terms are accepted with the
 * neutral button and declined with the negative one.
 */
package com.lorranix.android.login;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen10;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

import org.junit.Test;

public class StartTest extends AppHost {

	@Test
	public void firstStartShowsTheServersTerms() {
		Intent intent = next(launch(LoginShim.class, null));
		assertEquals("com.lorranix.android.lib.TermsOfService", intent.getAction());
		open(intent);
		assertTrue(dialogMessage().startsWith("By using this app you agree"));
	}

	@Test
	public void secondStartOfTheDeviceGoesHome() {
		next(launch(LoginShim.class, null));
		// The first launch's intent is discarded. On the second, StubServer's /login sends terms
		// only the first time a guid is seen, so the shim goes home.
		Intent intent = next(launch(LoginShim.class, null));
		assertEquals("com.lorranix.android.lib.HomeScreen10", intent.getAction());
		assertEquals("Lorranix Realty", SearchProvider.getHomeBrand().getBrinfoXmlObject().getName());
	}

	@Test
	public void acceptOpensHome() {
		Activity terms = open(next(launch(LoginShim.class, null)));
		press(BUTTON_NEUTRAL);
		assertTrue(terms.isFinishing());
		assertTrue(open(next(terms)) instanceof HomeScreen10);
	}

	@Test
	public void declineClearsTheStoredData() {
		Activity terms = open(next(launch(LoginShim.class, null)));
		// Declining removes the stored guid and the kept login response and finishes with no next
		// screen, and the next launch again asks for terms through the TOS extra.
		assertNotNull(ProjectUtil.readPrefStringParam(app, "guid"));
		press(BUTTON_NEGATIVE);
		assertNull(ProjectUtil.readPrefStringParam(app, "guid"));
		assertNull(SearchProvider.getInstance().getLoginServerResp());
		assertTrue(terms.isFinishing());
		assertNull(next(terms));
		assertTrue(next(launch(LoginShim.class, null)).hasExtra("TOS"));
	}

	@Test
	public void startWithNoServerAnsweringShowsServerIssue() throws Exception {
		serverDown();
		LoginShim shim = launch(LoginShim.class, null);
		assertEquals(app.getString(R.string.server_issue), dialogMessage());
		press(BUTTON_POSITIVE);
		assertTrue(shim.isFinishing());
		assertNull(next(shim));
	}
}
