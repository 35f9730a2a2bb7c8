/*
 * Tests the contact form reached from the home header or from menu entries. Opened from home, it
 * fills its notes from the server, pre-fills the phone and finishes by handing an Email to
 * SendEmail. From the menu entries it shows a sent or error dialog, or just closes, depending on
 * the entry, and the validation order also differs by entry.
 */
package com.lorranix.android.search.contact;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lorranix.android.AppHost;
import com.lorranix.android.HomeScreen10;
import com.lorranix.android.lib.R;
import com.lorranix.android.xml.Email;

import org.junit.Test;

public class ContactFormTest extends AppHost {

	/** The intent that the home header's contact link sends. */
	private Intent contactFromHome() {
		HomeScreen10 home = home();
		home.findViewById(R.id.homeHeader).performClick();
		return next(home);
	}

	private Activity fromHome(String propId) {
		return open(contactFromHome().putExtra("propid", propId));
	}

	private static void send(Activity form, String name, String email, String phone) {
		type(form, R.id.name, name);
		type(form, R.id.email, email);
		type(form, R.id.phone, phone);
		click(form, R.id.send);
	}

	@Test
	public void contactFormSendsTheLeadAndHandsOnTheEmail() {
		// The phone field is pre-filled from the line number set here on the TelephonyManager
		// shadow.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setLine1Number("5551234567");
		Activity form = fromHome("P1001");
		String body = "I would like more information about 12 Oak Street, Springfield, IL.";
		assertEquals(body, text(form, R.id.editNotes));
		assertEquals("5551234567", text(form, R.id.phone));
		type(form, R.id.cemail, "ann@example.com");
		send(form, "Ann Lee", "ann@example.com", "5551234567");
		Intent handOff = next(form);
		assertEquals("com.lorranix.android.util.SendEmail", handOff.getComponent().getClassName());
		assertEquals("P1001", handOff.getStringExtra("propid"));
		Email email = (Email) handOff.getSerializableExtra("email");
		// The body is the name, email and phone on labelled lines, a blank line, then the notes.
		// The tracking string is what StubServer's brokerEmail builds for listing P1001.
		assertEquals("\nName:Ann Lee\nemail:ann@example.com\nPhone:5551234567\n\n" + body, email.getBody());
		assertEquals("leadSource=listing&listingId=P1001", email.getTrackingParams());
		assertTrue(form.isFinishing());
	}

	@Test
	public void sendsWhenTheEmailFetchFailedOrNoBrandIsSet() throws Exception {
		Intent intent = contactFromHome();
		// The server is down only while the form opens, so the notes stay empty, yet sending still
		// hands on an Email.
		serverDown();
		Activity form = open(intent);
		serverUp();
		type(form, R.id.cemail, "ann@example.com");
		send(form, "Ann Lee", "ann@example.com", "");
		assertEquals("\nName:Ann Lee\nemail:ann@example.com\nPhone:\n\n", ((Email) next(form).getSerializableExtra("email")).getBody());

		sessionWithoutBrand();
		form = launch(ContactForm.class, new Intent().putExtra("origin", "Home"));
		type(form, R.id.cemail, "ann@example.com");
		send(form, "Ann Lee", "ann@example.com", "");
		// Without a brand in the session, a form launched with origin Home still gets the listing
		// text naming Lorranix Realty.
		assertTrue(((Email) next(form).getSerializableExtra("email")).getBody().endsWith("listings from Lorranix Realty."));
	}

	@Test
	public void t2SendsAndItsOkCloses() {
		Activity form = fromMenu("Request Info");
		assertEquals("I would like more information about listings from Lorranix Realty.", text(form, R.id.editNotes));
		send(form, "Ann Lee", "ann@example.com", "555-123-4567");
		assertEquals(app.getString(R.string.message_sent), dialogMessage());
		press(BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
	}

	@Test
	public void t3LeadWithABadPhoneIsRefusedByTheServer() {
		Activity form = fromMenu("Quick Question");
		// The empty name passes this form's checks, but trackLead rejects "12" for having fewer
		// than seven digits, so the error dialog shows and the form stays open.
		send(form, "", "ann@example.com", "12");
		assertEquals(app.getString(R.string.error_sending_message), dialogMessage());
		press(BUTTON_POSITIVE);
		assertFalse(form.isFinishing());
	}

	@Test
	public void t4ClosesSilentlyOnSuccess() {
		Activity form = fromMenu("Message Agent");
		send(form, "Ann Lee", "ann@example.com", "555-123-4567");
		assertFalse(dialog().isShowing());
		assertTrue(form.isFinishing());
		assertNull(next(form));
	}

	@Test
	public void t5TakesOnlyTenDigitPhones() {
		Activity form = fromMenu("Call Me Back");
		// "555-123-4567" has ten digits but is refused for its dashes; the bare digits pass.
		send(form, "Ann Lee", "ann@example.com", "555-123-4567");
		assertError(form, R.id.phone, R.string.enter_valid_number);
		send(form, "Ann Lee", "ann@example.com", "5551234567");
		assertEquals(app.getString(R.string.message_sent), dialogMessage());
	}

	@Test
	public void validationRulesThatDifferBetweenForms() {
		Activity form = fromHome(null);
		// The confirmation email is checked before the phone, so with cemail empty a bad phone
		// leaves the cemail error in place. Cancel here still hands on to SendEmail.
		assertRules(form, R.id.send, new Object[][] {
				{R.id.email, "", R.id.email, R.string.email_req},
				{R.id.email, "ann@example", R.id.email, R.string.email_invalid},
				{R.id.email, "ann@example.com", R.id.cemail, R.string.conf_email_invalid},
				{R.id.phone, "abc", R.id.cemail, R.string.conf_email_invalid},
				{R.id.cemail, "ann@example.com", R.id.phone, R.string.phone_invalid}});
		click(form, R.id.cancel);
		assertEquals("com.lorranix.android.util.SendEmail", next(form).getComponent().getClassName());

		form = fromMenu("Request Info");
		// Request Info wants two names ("Ann" fails, "Ann Lee" passes) and a phone; Call Me Back
		// reports a one-word name with another string.
		assertRules(form, R.id.send, new Object[][] {
				{R.id.name, "", R.id.name, R.string.name_not_empty},
				{R.id.name, "Ann", R.id.name, R.string.first_last_name},
				{R.id.name, "Ann Lee", R.id.email, R.string.email_req},
				{R.id.email, "ann@example.com", R.id.phone, R.string.phone_not_empty}});

		form = fromMenu("Call Me Back");
		assertRules(form, R.id.send, new Object[][] {{R.id.name, "Ann", R.id.name, R.string.enter_first_last_name}});
	}
}
