/*
 * Variant of ContactFormT2 on the same contact_form_2 layout, with the same validation, differing
 * only in what follows submission. A successful send closes the form through ContactFormT2's
 * onCancel without a confirmation alert. A failure shows the error alert and keeps the form open
 * for another try.
 */
package com.lorranix.android.search.contact;

import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Response;

import java.net.URLEncoder;

public class ContactFormT4 extends ContactFormT2 {

	public ContactFormT4() {
		VIEW_ID = R.layout.contact_form_2;
	}
	
	@Override
	protected void submitForm(String firstNameStr, String phoneStr, String emailStr, String notes) {
    	SearchRunnable sr = new SearchRunnable(this, 1, getString(R.string.submitting_form)) {
			
    		Response r = null;

			@Override
			protected void doneLoading() {
				email.setBody(notes);
				// Same test as ContactFormT2: the message must equal "Successful" ignoring case,
				// and a null response counts as failure.
				if (r != null && "Successful".equalsIgnoreCase(r.getMessage())) {
					// no confirmation alert on success
					onCancel(null);
				} else {
					ProjectUtil.doAlertDialog(getString(R.string.error_sending_message), ContactFormT4.this, false);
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
