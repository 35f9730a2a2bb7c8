/*
 * Variant of ContactFormT2 on the contact_form_3 layout that validates only the email: it must be
 * present and valid, while name and phone are accepted as typed. Submission, alerts and closing
 * are inherited from ContactFormT2.
 */
package com.lorranix.android.search.contact;

import android.widget.EditText;

import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;

public class ContactFormT3 extends ContactFormT2 {

	public ContactFormT3() {
		VIEW_ID = R.layout.contact_form_3;
		
	}
	
	@Override
    protected boolean validForm() {
    	
    	boolean valid = false;
    	
    	EditText email = (EditText) findViewById(R.id.email);
    	EditText name = (EditText) findViewById(R.id.name);
    	EditText phone = (EditText) findViewById(R.id.phone);

        // Name and phone still get the error-clearing listener, though this check never sets
        // errors on them.
        email.setOnTouchListener(clear);
        name.setOnTouchListener(clear);
        phone.setOnTouchListener(clear);

    	
    	String emailStr = ProjectUtil.textFromEntry(email);
    	
    	
    	if (emailStr != null && emailStr.length() >= 1) {

    		if (!ProjectUtil.isValidEmail(emailStr)) {
    			email.requestFocus();
    			email.setError(getString(R.string.email_invalid));
    		} else {
    			valid = true;
    		}
    	} else {
			email.requestFocus();
			email.setError(getString(R.string.email_req));
		}
    	
	   	return valid;
	   	
    }
    
}
