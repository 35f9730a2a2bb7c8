/*
 * Drives the sign-in and sign-up screens through Robolectric and checks what each outcome leaves
 * behind: dialog text, activity result, session ids, the next intent and cached server actions.
 * Screens come from AppHost helpers and are filled with type and click, and alerts are read with
 * dialogMessage and press. The expected messages are the strings that StubServer's authenticate
 * and createAccount build. The "Member Sign In" entry's form logs in by username.
 */
package com.lorranix.android.login;

import static android.app.Activity.RESULT_OK;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorranix.android.AppHost;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Response;

import org.junit.Test;

public class LoginTest extends AppHost {

	/**
	 * The first field is a parameter because one menu entry's form takes an email and another's a
	 * user name; the password field and button are the same on both.
	 */
	private static void logIn(Activity login, int field, String user, String password) {
		type(login, field, user);
		type(login, R.id.password, password);
		click(login, R.id.login);
	}

	/**
	 * Both confirmation fields get the same values as their originals so the match rules pass, and
	 * the fixed names are why the replies read "Account created for Ann Lee".
	 */
	private static void signUp(Activity login, String email, String password) {
		type(login, R.id.firstName, "Ann");
		type(login, R.id.lastName, "Lee");
		type(login, R.id.email, email);
		type(login, R.id.cemail, email);
		type(login, R.id.password, password);
		type(login, R.id.cpassword, password);
		click(login, R.id.signup);
	}

	@Test
	public void loginAcceptedRefreshesHome() {
		Activity login = fromMenu("Sign In");
		assertEquals(app.getString(R.string.app_login_header_txt), text(login, R.id.textView2));
		assertTrue(login.findViewById(R.id.registerLink).isShown());
		logIn(login, R.id.email, "jane@example.com", "Welcome1");
		assertEquals("Welcome back, Jane Doe", dialogMessage());
		press(BUTTON_POSITIVE);
		// Only after OK is pressed does the screen report RESULT_OK, start HomeScreen10 and
		// finish, and the two session id fields must then hold the same value.
		assertEquals(RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(DataProvider._jsessionid, DataProvider.SECURE_LOGIN_SESSION_ID);
		assertEquals("com.lorranix.android.lib.HomeScreen10", next(login).getAction());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginWithoutAHomeBrand() throws Exception {
		sessionWithoutBrand();
		Activity login = launch(AppLogin.class, null);
		logIn(login, R.id.email, "jane@example.com", "Welcome1");
		assertEquals("Welcome back, Jane Doe", dialogMessage());
	}

	@Test
	public void loginRefusedShowsTheServersError() {
		Activity login = fromMenu("Sign In");
		// Welcome2 is not the stored password, so authenticate returns its AUTH text; no secure
		// session id is kept and dismissing the dialog leaves the form open for another try.
		logIn(login, R.id.email, "jane@example.com", "Welcome2");
		assertEquals("The email or user ID and password do not match", dialogMessage());
		assertNull(DataProvider.SECURE_LOGIN_SESSION_ID);
		press(BUTTON_POSITIVE);
		assertFalse(login.isFinishing());
	}

	@Test
	public void cachedActionIsReplayedOnceAfterLogin() {
		Activity login = fromMenu("Sign In");
		// The URL keeps its literal <SESSIONID> marker and links this device to agent code AG200.
		// After login the entry must be gone, so it is not replayed twice. The search's brand then
		// comes from that link, since StubServer's search takes the brand from the device's agent.
		ServerCache.cacheServerURL("lastServerAction", "brandUser?code=AG200&deviceId=" + deviceId + "&guid=g&sigId=1&<SESSIONID>");
		logIn(login, R.id.email, "jane@example.com", "Welcome1");
		assertNull(ServerCache.getCachedURL("lastServerAction"));
		PlaceResults results = new PlaceResults();
		SearchProvider.getInstance().search(16, 0, results, 1);
		assertEquals("Summit Homes", results.getBrand().getBrinfoXmlObject().getName());
	}

	@Test
	public void signUpAccepted() {
		Activity login = fromMenu("Sign In");
		click(login, R.id.registerLink);
		// Putting deviceId in the address gives each run an unregistered email, because
		// createAccount refuses a known email with a TAKEN error.
		signUp(login, "ann." + deviceId + "@example.com", "pass12");
		assertEquals("Account created for Ann Lee", dialogMessage());
		press(BUTTON_POSITIVE);
		assertEquals(RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUpRefusedByTheServer() {
		// An opento extra of 1 opens the form straight on sign-up, so no registerLink click comes
		// first.
		Activity login = open(menuIntent("Sign In").putExtra("opento", 1));
		signUp(login, "jane@example.com", "pass12");
		assertEquals("The email jane@example.com is already registered", dialogMessage());
		assertNull(DataProvider.SECURE_LOGIN_SESSION_ID);
	}

	@Test
	public void t3SignUpThenLoginByUserid() {
		Intent intent = menuIntent("Member Sign In");
		Activity signup = open(intent);
		click(signup, R.id.registerLink);
		String userid = "ann" + deviceId;
		type(signup, R.id.username, userid);
		signUp(signup, userid + "@example.com", "secret9");
		assertEquals("Account created for Ann Lee", dialogMessage());
		Activity login = open(intent);
		logIn(login, R.id.username, userid, "secret9");
		assertEquals("Welcome back, Ann Lee", dialogMessage());
	}

	@Test
	public void findAgentLinkOpensTheOfficeAgentSearch() {
		Activity login = fromMenu("Sign In");
		TextView link = (TextView) login.findViewById(R.id.agentLink);
		assertEquals("Find an agent or office", link.getText().toString());
		link.performClick();
		settle();
		Intent intent = next(login);
		assertEquals("com.lorranix.android.lib.OfficeAgentSearch", intent.getAction());
		assertEquals("officeagentScreenXML", intent.getStringExtra("chacheParam"));
		Response screen = (Response) DataDictionary.getInstance().get("officeagentScreenXML");
		assertTrue(screen.getMessage().contains("Kate Miller (AG100)"));
	}

	@Test
	public void appLoginRulesStopAtTheFirstBadField() {
		Activity login = fromMenu("Sign In");
		// Each row gives a field, the value typed, the field that should carry the error and the
		// error string. Values persist between rows, so the rows trace the order of checks.
		assertRules(login, R.id.login, new Object[][] {
				{R.id.email, "", R.id.email, R.string.email_req},
				{R.id.email, "ab", R.id.email, R.string.email_invalid},
				{R.id.email, "jane@example.com", R.id.password, R.string.password_req}});
		click(login, R.id.registerLink);
		// The phone is checked after the last name and before the email, and only when not empty.
		// "abc" fails the length rule, while the five-character "abc12" passes it and stops at the
		// empty cpassword.
		assertRules(login, R.id.signup, new Object[][] {
				{R.id.firstName, "", R.id.firstName, R.string.first_name_req},
				{R.id.firstName, "A", R.id.firstName, R.string.first_name_invalid},
				{R.id.firstName, "Ann", R.id.lastName, R.string.last_name_req},
				{R.id.lastName, "L", R.id.lastName, R.string.last_name_invalid},
				{R.id.lastName, "Lee", R.id.email, R.string.email_req},
				{R.id.phone, "12ab", R.id.phone, R.string.phone_invalid},
				{R.id.phone, "", R.id.email, R.string.email_req},
				{R.id.email, "ann", R.id.email, R.string.email_invalid},
				{R.id.email, "ann@example.com", R.id.cemail, R.string.conf_email_invalid},
				{R.id.cemail, "ann@example.com", R.id.password, R.string.password_req},
				{R.id.password, "abc", R.id.password, R.string.password_length},
				{R.id.password, "abc12", R.id.cpassword, R.string.conf_pass_invalid}});
	}

	@Test
	public void t3RulesNeedAUsernameAndTheServersPasswordRule() {
		Activity login = fromMenu("Member Sign In");
		assertRules(login, R.id.login, new Object[][] {{R.id.username, "", R.id.username, R.string.email_req}});
		click(login, R.id.registerLink);
		signUp(login, "ann@example.com", "abcdef");
		assertError(login, R.id.username, R.string.username_notempty);
		// abcdef has no digit, so it fails the passwordRegx the server sends with its CREATE
		// action and gets password_length. abc123 passes, and the check stops at cpassword, which
		// still holds abcdef.
		assertRules(login, R.id.signup, new Object[][] {
				{R.id.username, "ann", R.id.password, R.string.password_length},
				{R.id.password, "abc123", R.id.cpassword, R.string.conf_pass_invalid}});
	}
}
