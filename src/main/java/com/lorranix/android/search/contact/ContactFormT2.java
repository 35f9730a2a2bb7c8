/*
 * Variant of the contact form on the contact_form_2 layout, which has no confirmation-email field.
 * validForm here requires a name, an email and a phone. submitForm reports the outcome in an alert
 * instead of moving on to SendEmail, and onCancel only closes the screen. Loading, branding and
 * onSend come unchanged from ContactForm.
 */
package com.lorranix.android.search.contact;

import android.view.View;
import android.widget.EditText;

import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;

import java.net.URLEncoder;

public class ContactFormT2 extends ContactForm {

	public ContactFormT2() {
		// Runs before onCreate, so ContactForm inflates this layout instead of its own.
		VIEW_ID = R.layout.contact_form_2;
	}

	@Override
    protected boolean validForm() {
    	
    	boolean valid = false;
    	
    	EditText email = (EditText) findViewById(R.id.email);
    	EditText name = (EditText) findViewById(R.id.name);
    	EditText phone = (EditText) findViewById(R.id.phone);

        email.setOnTouchListener(clear);
        name.setOnTouchListener(clear);
        phone.setOnTouchListener(clear);

    	
    	String phoneStr = ProjectUtil.textFromEntry(phone);
    	String emailStr = ProjectUtil.textFromEntry(email);
    	String nameStr = ProjectUtil.textFromEntry(name);
    	
    	// Checks name, then email, then phone, each required; the first empty or invalid field
    	// gets focus and an error, and the rest are skipped.
    	if (nameStr != null && nameStr.length() >= 1) {

			if (!ProjectUtil.isValidName(nameStr)) {
				name.requestFocus();
				name.setError(getString(R.string.first_last_name));
			} else {
				if (emailStr != null && emailStr.length() >= 1) {
		    		
		    		if (!ProjectUtil.isValidEmail(emailStr)) {
		    			email.requestFocus();
		    			email.setError(getString(R.string.email_invalid));
		    		} else {
	    				// check phonestr
	    				if (phoneStr != null && phoneStr.length() >= 1) {
							if (!ProjectUtil
									.isValidPhone(phoneStr)) {
								phone.requestFocus();
								phone.setError(getString(R.string.phone_invalid));
							} else {
								valid = true;
							}
	    				} else {
							// Unlike in ContactForm, an empty phone fails validation here.
							phone.requestFocus();
							phone.setError(getString(R.string.phone_not_empty));
	    				}
			    	}
		    	} else {
					email.requestFocus();
					email.setError(getString(R.string.email_req));
				}
			
			}

    	} else {
			name.requestFocus();
			name.setError(getString(R.string.name_not_empty));
		}
    	
	   	return valid;
	   	
    }
	
	@Override
    public void onCancel(View v) {
    	// Only closes the form and forwards nothing to SendEmail; ContactFormT4 depends on this
    	// when it calls onCancel after a successful send.
    	finish();
    	    
    }
   
	/**
	 * Same prefill as ContactForm, without the confirmation field this layout lacks.
	 */
	@Override
    protected void fillData(Email email) {
    	if (email != null) {
				
			EditText editNotes = (EditText) findViewById(R.id.editNotes);
			EditText name = (EditText) findViewById(R.id.name);
			EditText emailid = (EditText) findViewById(R.id.email);
			EditText phone = (EditText) findViewById(R.id.phone);
			
			String pName = email.getName();
			String pPhone = email.getPhone();
			String pemailId = email.getReplyTo();
			
			if (pName == null) pName = "";
			if (pPhone == null) pPhone = ProjectUtil.getDevicePhoneNumber(this);
			if (pemailId == null) pemailId = "";
			
			if (pPhone == null) pPhone = "";
			phone.setText(pPhone);
			
			if (pName == null) pName = "";
			name.setText(pName);
			
			editNotes.setText(email.getBody());
			
			if (pemailId == null) pemailId = "";
			emailid.setText(pemailId);
    	}		
	}
	
	@Override
	protected void submitForm(String firstNameStr, String phoneStr, String emailStr, String notes) {
    	SearchRunnable sr = new SearchRunnable(this, 1, getString(R.string.submitting_form)) {
			
    		Response r = null;

			@Override
			protected void doneLoading() {
				// Keeps the typed notes as the email body whichever way the send went.
				email.setBody(notes);
				// Success means the response message equals "Successful", ignoring case; a null
				// response or any other message shows the error alert. The last doAlertDialog
				// argument is true only on success.
				if (r != null && "Successful".equalsIgnoreCase(r.getMessage())) {
					ProjectUtil.doAlertDialog(getString(R.string.message_sent), ContactFormT2.this, true);
				} else {
					ProjectUtil.doAlertDialog(getString(R.string.error_sending_message), ContactFormT2.this, false);
				}	
			}
			
			@Override
			protected void doSearch() {
				
				r = searchprovider.trackLead((firstNameStr.length() > 0) ? "name="+firstNameStr : "", 
			    		(phoneStr.length() > 0) ? "phone="+phoneStr : "", 
						(emailStr.length() > 0) ? "email="+emailStr : "",

				(notes.length() > 0) ? "message=" + URLEncoder.encode(notes) : "",
						(propId != null && propId.length() > 0) ? "propId="+propId : "",
						email.getTrackingParams(),
						"origin="+origin,
						"leadBrand="+brandCode);
			}};
			
			sr.go();
    	
    }
    
}
