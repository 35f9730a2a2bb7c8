/*
 * Tests the two ways a device takes an agent's brand: entering an agent code on BrandUserActivity,
 * and signing in on the Pro Login screen. It checks the server's messages, the result codes, and
 * what a login stores in preferences and DataProvider. It also checks that the home screen then
 * shows the agent's brand, and that input rules reject bad entries before any request.
 */
package com.lorranix.android.login;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.android.AppHost;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

import org.junit.Test;

public class BrandingTest extends AppHost {

	/**
	 * The status line of the Pro Login screen; it is GONE until there is a message to show.
	 */
	private static TextView status(Activity pro) {
		return (TextView) pro.findViewById(R.id.status);
	}

	/**
	 * click settles, so a dialog or status text is in place when the caller reads it.
	 */
	private static void proLogin(Activity pro, String user, String password) {
		type(pro, R.id.userName, user);
		type(pro, R.id.password, password);
		click(pro, R.id.login);
	}

	@Test
	public void knownCodeLinksTheDeviceAndHomeTakesTheAgentsBrand() {
		giveLocation();
		// restartapp is added to the menu's intent. After OK, the brand screen's next intent is
		// opened, and the screen it starts is the home screen, reached through the chained open
		// and next calls.
		BrandUserActivity brand = (BrandUserActivity) open(menuIntent("Agent Code").putExtra("restartapp", true));
		type(brand, R.id.textCode, "ag100");
		// Called with null in place of a tapped view, then settled so the server's answer shows as
		// a dialog.
		brand.onOk(null);
		settle();
		assertEquals("You are now connected with Kate Miller of Lakeside Realty", dialogMessage());
		press(BUTTON_POSITIVE);
		assertEquals(RESULT_OK, shadowOf(brand).getResultCode());
		Activity home = open(next(open(next(brand))));
		// 0xFF1B3A5C is the agent brand's dark header colour with full alpha, paired with the
		// light menu indicator.
		assertEquals(0xFF1B3A5C, ((ColorDrawable) home.findViewById(R.id.homeHeader).getBackground()).getColor());
		assertEquals("Lakeside Realty", text(home, R.id.flyOutHeader));
		ImageView menuIcon = (ImageView) home.findViewById(R.id.menu_open);
		assertEquals(R.drawable.draw_indicator_v2_light, shadowOf(menuIcon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unknownCodeIsRefused() {
		BrandUserActivity brand = (BrandUserActivity) fromMenu("Agent Code");
		type(brand, R.id.textCode, "XX9");
		brand.onOk(null);
		settle();
		assertEquals("Agent code XX9 was not found", dialogMessage());
		press(BUTTON_POSITIVE);
		// After OK on a refusal the screen stays open, so another code can be entered.
		assertFalse(brand.isFinishing());
	}

	@Test
	public void proLoginAcceptedTakesTheAgentsSession() {
		Activity pro = fromMenu("Pro Login");
		proLogin(pro, "kmiller", "Harbor2024");
		assertEquals("Login Successful.", dialogMessage());
		press(BUTTON_POSITIVE);
		assertEquals(RESULT_OK, shadowOf(pro).getResultCode());
		assertEquals("kmiller", ProjectUtil.readPrefStringParam(app, "agentid"));
		// The login's session id equals DataProvider's current _jsessionid. It is stored both in
		// preferences under SECURE_SESSION and in SECURE_LOGIN_SESSION_ID, and agentid holds the
		// user name.
		assertEquals(DataProvider._jsessionid, ProjectUtil.readPrefStringParam(app, "SECURE_SESSION"));
		assertEquals(DataProvider._jsessionid, DataProvider.SECURE_LOGIN_SESSION_ID);
		// The home brand becomes the agent's, and the next screen started is HomeScreen10.
		assertEquals("Lakeside Realty", SearchProvider.getHomeBrand().getBrinfoXmlObject().getName());
		assertEquals("com.lorranix.android.lib.HomeScreen10", next(pro).getAction());
	}

	@Test
	public void proLoginRefusedShowsTheServersMessage() {
		Activity pro = fromMenu("Pro Login");
		// A wrong password keeps the screen open and puts the server's text in the status line,
		// made visible.
		proLogin(pro, "kmiller", "Harbor2025");
		assertEquals("The user name and password do not match", text(pro, R.id.status));
		assertEquals(VISIBLE, status(pro).getVisibility());
		assertFalse(pro.isFinishing());
	}

	@Test
	public void inputRulesOfBothScreens() {
		// An empty code and a one-letter code get different field errors: agent_code_needed, then
		// agent_code_invalid.
		Activity brand = fromMenu("Agent Code");
		((BrandUserActivity) brand).onOk(null);
		assertError(brand, R.id.textCode, R.string.agent_code_needed);
		type(brand, R.id.textCode, "A");
		((BrandUserActivity) brand).onOk(null);
		assertError(brand, R.id.textCode, R.string.agent_code_invalid);

		Intent intent = menuIntent("Pro Login");
		Activity pro = open(intent);
		// Opened without a message the status line is GONE; reopened with the message extra, it
		// shows that text.
		assertEquals(GONE, status(pro).getVisibility());
		assertTrue(pro.findViewById(R.id.agentLink).isShown());
		pro = open(intent.putExtra("message", "Agents only"));
		assertEquals("Agents only", text(pro, R.id.status));
		String invalid = app.getString(R.string.invalid_user_pass);
		// A two-letter user name or a two-letter password each gives the app's own
		// invalid_user_pass text, not a server message.
		proLogin(pro, "km", "Harbor2024");
		assertEquals(invalid, text(pro, R.id.status));
		proLogin(pro, "kmiller", "Ha");
		assertEquals(invalid, text(pro, R.id.status));
		// Cancel sets RESULT_CANCELED and finishes the screen.
		click(pro, R.id.cancel);
		assertEquals(RESULT_CANCELED, shadowOf(pro).getResultCode());
		assertTrue(pro.isFinishing());
	}
}
