/*
 * Shows a lead contact form, prefilled from a broker email fetched through SearchProvider, and
 * sends what the user enters as a lead. onCreate applies the home brand's colors, reads the
 * listing and routing extras from the Intent, then fetches the prefill, and fillData writes the
 * result into the fields. onSend runs validForm, then submitForm posts the values with trackLead
 * and, once done, hands over to onCancel. onCancel folds the entries into the shared email body
 * and opens the SendEmail activity. Subclasses swap the layout through VIEW_ID and override
 * validation, filling, submission and cancelling.
 */
package com.lorranix.android.search.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Email;
import com.lorranix.android.xml.Response;

import java.net.URLEncoder;

public class ContactForm extends AppActivity {
	/**
	 * Extras read in onCreate; propId selects the listing to ask about and, with origin and
	 * brandCode, is sent to trackLead.
	 */
	protected String propId;
	protected String origin;
	protected String brandCode;
    protected SearchProvider searchprovider;
    /**
     * Email fetched in getBodyText; it carries the prefill, the tracking parameters and later the
     * composed body passed to SendEmail.
     */
    protected Email email;
    protected String requestType;
    protected BrandingInformation brandConfig;
    protected String emailTo;
    protected ClearEditText clear = new ClearEditText();
    /**
     * Layout inflated in onCreate; subclass constructors overwrite it, and onCreate reads it after
     * construction, so the subclass value is the one inflated.
     */
    protected int VIEW_ID = R.layout.contact_form;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Skips all setup when the app is found killed, so none of the fields below are read or
		// set.
		if (ProjectUtil.isAppKilled(this)) return;

        // requestWindowFeature must come before setContentView, which Android enforces with an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(VIEW_ID);
        
        // customize colors
        
        brandConfig = SearchProvider.getHomeBrand();
        
        // With no home brand, the colors are left as the layout has them.
        if (brandConfig != null) {
        	
        	addHeaderBar();
        	
        	Button send = (Button) findViewById(R.id.send);
    		Button cancel = (Button) findViewById(R.id.cancel);
        	TextView legal = (TextView) findViewById(R.id.textView1);
        	TextView intro = (TextView) findViewById(R.id.textLabel);
        
    		findViewById(R.id.screen).setBackgroundColor(brandConfig.getBackgroundColor2());
    		
    		legal.setTextColor(brandConfig.getTextColor2());
    		intro.setTextColor(brandConfig.getTextColor2());
    		
    		// Header colors arrive as strings and go through Color.parseColor, which throws
    		// IllegalArgumentException on text it cannot parse.
    		int backGroundColor = Color.parseColor(brandConfig.getBrinfoXmlObject().getHeaderColor());
            int textColor = Color.parseColor(brandConfig.getBrinfoXmlObject().getHeaderTextColor());
            
    		send.setTextColor(textColor);
            cancel.setTextColor(textColor);
            GradientDrawable gd = new GradientDrawable();
            GradientDrawable gd1 = new GradientDrawable();
            
            gd.setColor(backGroundColor);
            gd1.setColor(backGroundColor);
            
            // Each button gets a 10 px border in the header text color over a header-colored fill,
            // and each has its own drawable instance.
            gd.setStroke(10, textColor);
            gd1.setStroke(10, textColor);
            
            cancel.setBackgroundDrawable(gd);
            send.setBackgroundDrawable(gd1);
        }

        // to send to email
        searchprovider =  SearchProvider.getInstance();
        // Falls back to building the provider from the application context when no shared instance
        // exists yet.
        if (searchprovider == null) searchprovider = SearchProvider.getInstance(getApplicationContext());
        propId = getIntent().getStringExtra("propid");
        origin = getIntent().getStringExtra("origin");
        brandCode = getIntent().getStringExtra("brandCode");
        emailTo = getIntent().getStringExtra("to");
        requestType = getIntent().getStringExtra("requestType");

        // Keeps the query from reading "form=true&null"; with no extra it becomes "form=true&".
        if (requestType == null) requestType = "";

        getBodyText(); // get bodytext
    }
    
    /**
     * get email with body prepopulated
     */
    private void getBodyText() {
    	// Queries a listing-specific broker email when propId has more than two characters,
    	// otherwise the general broker listing; doneLoading reads the email that doSearch stored
    	// in the field.
    	SearchRunnable fetchEmail = new SearchRunnable(this) {
    		
    		@Override
			protected void doSearch() {
				Response res = null;
				if (propId != null && propId.length() > 2) {
	    			res = searchprovider.getBrokerEmailListing(propId, "form=true&"+requestType);
				} else {
	    			res = searchprovider.getBrokerListing("form=true&"+requestType);
				}
				if (res != null) {
					email = res.getEmail();
				}
			}
    		
			@Override
			protected void doneLoading() {
				
				fillData(email);  
				// A failed fetch leaves an empty email for the send and cancel paths to fill.
				if (email == null) email = new Email();
			}};
	
		// A fresh activity has no email, so the fetch runs; an email already present is shown
		// without fetching.
		if (email == null) {
			fetchEmail.go();
		} else {
			fillData(email);
		}
	}

    /**
     * Writes the prefill into the form; a null email leaves the fields as the layout has them. A
     * missing phone is taken from the device number, and the reply-to address goes into both the
     * email and confirmation fields.
     */
    protected void fillData(Email email) {
    	if (email != null) {
				
			EditText editNotes = (EditText) findViewById(R.id.editNotes);
			EditText name = (EditText) findViewById(R.id.name);
			EditText emailid = (EditText) findViewById(R.id.email);
			EditText cemailid = (EditText) findViewById(R.id.cemail);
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
			
			emailid.setText((pemailId != null) ? pemailId : "");
			
			if (pemailId == null) pemailId = "";
			cemailid.setText(pemailId);
    	}		
	}
    
    /**
     * Colors the header bar and sets its image from the brand's header bitmap, falling back to the
     * login_header drawable; layouts without a HeaderBar view are left alone.
     */
    protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup) findViewById(R.id.HeaderBar);
    	if (hdr != null) {
    		brandConfig = SearchProvider.getHomeBrand();
    		if (brandConfig != null) {
    			
    			hdr.setBackgroundColor(brandConfig.getHeaderColor());
	    		Bitmap headerBitmap = brandConfig.getHeaderImage();
				BitmapDrawable headerDrawable = null;
				if (headerBitmap != null) {
					headerDrawable = new BitmapDrawable(getResources(), headerBitmap);
				}
				if (headerDrawable == null) { 
					headerDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.login_header));
				}
				if (headerDrawable != null) {
		    		ImageView iv = (ImageView) hdr.findViewById(R.id.headerimage);
			    	iv.setImageDrawable(headerDrawable);
				}
    		}
    	}
    }
    
    /**
     * Reads the four entries only after validForm passes, so a failed check leaves the screen with
     * the error shown and sends nothing.
     */
    public void onSend(View v) {
    	if (validForm()) {
			EditText email = (EditText) findViewById(R.id.email);
			EditText firstName = (EditText) findViewById(R.id.name);
			EditText phone = (EditText) findViewById(R.id.phone);
			EditText editNotes = (EditText) findViewById(R.id.editNotes);
			
			String firstNameStr = ProjectUtil.textFromEntry(firstName);
			String phoneStr = ProjectUtil.textFromEntry(phone);
			String emailStr = ProjectUtil.textFromEntry(email);
		    
			String notes = ProjectUtil.textFromEntry(editNotes);
			submitForm(firstNameStr, phoneStr, emailStr, notes);
    	}
    }
    
	/**
	 * Each non-empty entry becomes a key=value pair and each empty one becomes "", so name "Ann"
	 * and no phone give "name=Ann" and "". Notes are URL-encoded, so "hi there" goes as
	 * "message=hi+there". doneLoading then hands over to onCancel whatever trackLead returned.
	 */
	protected void submitForm(String firstNameStr, String phoneStr, String emailStr, String notes) {
    	SearchRunnable sr = new SearchRunnable(this, 1, getString(R.string.submitting_form)) {
			
    		Response r = null;

			@Override
			protected void doneLoading() {
				email.setBody(notes);
				onCancel(null);					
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

    /**
     * Checks in order: the email is present and valid, the confirmation equals it, and the phone
     * is valid if given. The first failure gets focus and an error, and later fields are not
     * checked.
     */
    protected boolean validForm() {
    	
    	boolean valid = false;
    	
    	EditText email = (EditText) findViewById(R.id.email);
    	EditText cemail = (EditText) findViewById(R.id.cemail);
    	EditText phone = (EditText) findViewById(R.id.phone);

        // Touching a field clears its error; setting the listener again on each call replaces the
        // earlier one.
        email.setOnTouchListener(clear);
        cemail.setOnTouchListener(clear);
        phone.setOnTouchListener(clear);

    	
    	String phoneStr = ProjectUtil.textFromEntry(phone);
    	String emailStr = ProjectUtil.textFromEntry(email);
    	String cemailStr = ProjectUtil.textFromEntry(cemail);
    	
    	if (emailStr != null && emailStr.length() >= 1) {
    		
    		if (!ProjectUtil.isValidEmail(emailStr)) {
    			email.requestFocus();
    			email.setError(getString(R.string.email_invalid));
    		} else {
    			// Compared with equals, so a confirmation differing only in letter case fails.
    			if (!emailStr.equals(cemailStr)) {
    				cemail.requestFocus();
    				cemail.setError(getString(R.string.conf_email_invalid));
    			} else {
    				// check phonestr
    				if (phoneStr != null && phoneStr.length() > 0) {
    					if (!ProjectUtil.isValidPhone(phoneStr)) {
    						phone.requestFocus();
    						phone.setError(getString(R.string.phone_invalid));
    					} else {
    						valid = true;
    					}
    				} else {
    					valid = true;
    				}
    			}
    		}
    	} else {
			email.requestFocus();
			email.setError(getString(R.string.email_req));
		}
    	
	   	return valid;
	   	
    }
    
    /**
     * Forwards to the SendEmail activity with the recipient, the request type, propId and the
     * email whose body collectUserInput has just set.
     */
    public void onCancel(View v) {
    	
    	// also set the email field while we're at it
    	collectUserInput();
    	
        Intent emailIntent = new Intent();
        emailIntent.setClassName(this, "com.lorranix.android.util.SendEmail");
        emailIntent.putExtra("to", emailTo);
        emailIntent.putExtra("requestType", this.requestType);
        emailIntent.putExtra("email", email);
        if (propId != null) {
            emailIntent.putExtra("propid", propId);
        }
        // CLEAR_TOP removes activities above an existing SendEmail instance, and finish closes
        // this form so Back does not return to it.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(emailIntent);
        finish();
        
    }
    
    private void collectUserInput() {
    	
		EditText emailFld = (EditText) findViewById(R.id.email);
		EditText firstName = (EditText) findViewById(R.id.name);
		EditText phone = (EditText) findViewById(R.id.phone);
		EditText editNotes = (EditText) findViewById(R.id.editNotes);
	    
		String firstNameStr = ProjectUtil.textFromEntry(firstName);
		String phoneStr = ProjectUtil.textFromEntry(phone);
		String emailStr = ProjectUtil.textFromEntry(emailFld);
	    
		String notes = ProjectUtil.textFromEntry(editNotes);
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("\n").append("Name:").append(firstNameStr);
		sb.append("\n").append("email:").append(emailStr);
		sb.append("\n").append("Phone:").append(phoneStr).append("\n\n");
		sb.append(notes);
		
		email.setBody(sb.toString());
	}

	@Override
    public void onStart() {
      super.onStart();
      // Opens an analytics session on each start, paired with onEndSession in onStop; 30 * 60 *
      // 1000 = 1,800,000 ms, so a return within 30 minutes continues the same session.
      FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
      FlurryAgent.setContinueSessionMillis(30 * 60 * 1000);
    }
    
	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
    public void onResume() {
      super.onResume();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns false so the touch still reaches the view's own handling, such as focusing and
	 * placing the cursor.
	 */
	class ClearEditText implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof TextView) {
				((TextView)v).setError(null);
			}
			return false;
		}
		
	}

}
