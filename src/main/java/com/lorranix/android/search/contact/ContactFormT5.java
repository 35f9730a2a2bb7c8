/*
 * Validation runs name, then email, then phone, stopping at the first failure with focus and an
 * error on that field. Submission reports the outcome in an alert, and onCancel only closes the
 * screen.
 */
package com.lorranix.android.search.contact;

import android.view.View;
import android.widget.EditText;

import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;

import java.net.URLEncoder;

/**
 * Uses the contact_form_5 layout. Phone is optional, but an entry must be exactly ten
 * digits; everything else follows ContactFormT2.
 */
public class ContactFormT5 extends ContactFormT2 {

	public ContactFormT5() {
		VIEW_ID = R.layout.contact_form_5;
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

    	
    	// All three entries are read up front, though the phone is only inspected once name and
    	// email pass.
    	String phoneStr = ProjectUtil.textFromEntry(phone);
    	String emailStr = ProjectUtil.textFromEntry(email);
    	String nameStr = ProjectUtil.textFromEntry(name);
    	
    	// Name errors use enter_first_last_name where ContactFormT2 uses first_last_name.
    	if (nameStr != null && nameStr.length() >= 1) {

			if (!ProjectUtil.isValidName(nameStr)) {
				name.requestFocus();
				name.setError(getString(R.string.enter_first_last_name));
			} else {
				if (emailStr != null && emailStr.length() >= 1) {
		    		
		    		if (!ProjectUtil.isValidEmail(emailStr)) {
		    			email.requestFocus();
		    			email.setError(getString(R.string.email_invalid));
		    		} else {
	    				// check phonestr
	    				if (phoneStr != null && phoneStr.length() > 0) {
							// A ten-digit pattern replaces isValidPhone: "5551234567" fits it,
							// while "555-123-4567" has no run of ten digits and gets the
							// enter_valid_number error.
							if (!ProjectUtil
									.isValidData(phoneStr, "\\d{10}")) {
								phone.requestFocus();
								phone.setError(getString(R.string.enter_valid_number));
							} else {
								valid = true;
							}
	    				} else {
							// An empty phone passes here, unlike in ContactFormT2.
							valid = true;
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
    	// Closes the form without forwarding to SendEmail, as in ContactFormT2.
    	finish();
    	
    }
	
	@Override
	protected void submitForm(String firstNameStr, String phoneStr, String emailStr, String notes) {
    	SearchRunnable sr = new SearchRunnable(this, 1, getString(R.string.submitting_form)) {
			
    		Response r = null;

			@Override
			protected void doneLoading() {
				email.setBody(notes);
				// Same success test as ContactFormT2; both outcomes show an alert with this
				// activity as the dialog's context.
				if (r != null && "Successful".equalsIgnoreCase(r.getMessage())) {
					ProjectUtil.doAlertDialog(getString(R.string.message_sent), ContactFormT5.this, true);
				} else {
					ProjectUtil.doAlertDialog(getString(R.string.error_sending_message), ContactFormT5.this, false);
				}	
			}
			
			@Override
			protected void doSearch() {
				
				// Parameters are built as in ContactForm.submitForm: empty entries become "" and
				// notes are URL-encoded.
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
