/*
 * Runs a login screen that can switch in place to a registration form, both colored from the home
 * brand when one exists. onCreate shows the login layout and reads the cached login server
 * response from SearchProvider. That response decides whether the register link and the
 * agent/office search link appear. The submit handlers validate the fields, then doLogin or
 * doRegister send the form through the AUTHENTICATE or CREATE action found in the same response.
 * Each request runs in a SearchRunnable: doSearch fills a response field, and doneLoading passes
 * it to processLoginResponse or processRegisterResponse. Those two methods set or clear
 * DataProvider.SECURE_LOGIN_SESSION_ID, show an alert, and on success set RESULT_OK and finish.
 */
package com.lorranix.android.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.util.ServerCache;
import com.lorranix.android.xml.Action;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.Authenticate;
import com.lorranix.android.xml.AuthenticationAction;
import com.lorranix.android.xml.Error;
import com.lorranix.android.xml.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLogin extends AppActivity {

	/**
	 * One touch listener is shared by every form field. It is attached only when a submit handler
	 * runs, so errors start clearing on touch only after the first submit attempt.
	 */
	ClearEditText clearError = new ClearEditText();
	protected SearchProvider server = null;
	/**
	 * Holds the "from" intent extra, which is read only when a home brand exists. onSignup logs it
	 * as the "Where Used" attribute and skips that event when it is null.
	 */
	String from = null;
	
	/**
	 * Home brand colors. When SearchProvider has no home brand this is null: onCreate leaves the
	 * layout unstyled and getDrawable falls back to resource colors.
	 */
	private BrandingInformation brandConfig;
	
	Action createAction = null;
	Action authAction = null;
	
	
	/**
	 * These are protected, non-final fields, so a subclass can assign other layouts before
	 * onCreate and onRegister use them.
	 */
	protected int LOGIN_LAYOUT = R.layout.app_login;
	protected int SIGNUP_LAYOUT = R.layout.app_register;
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// All setup is skipped when the app is flagged as killed. from and the register-link
		// state are set only when a home brand exists.
		if(!ProjectUtil.isAppKilled(this)){

			// Android requires window features to be requested before setContentView, which is
			// called next.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        setContentView(LOGIN_LAYOUT);
	        server = SearchProvider.getInstance();
	        
	        brandConfig = SearchProvider.getHomeBrand();
	        if(brandConfig != null){
	        	// getDrawable returns a new GradientDrawable on every call, so each button gets
	        	// its own background instance.
	        	findViewById(R.id.login).setBackgroundDrawable(getDrawable());
	        	((Button)findViewById(R.id.login)).setTextColor(brandConfig.getHeaderTextColor());
	        	findViewById(R.id.cancel).setBackgroundDrawable(getDrawable());
	        	((Button)findViewById(R.id.cancel)).setTextColor(brandConfig.getHeaderTextColor());
	        	Window window = getWindow();

	        	// Full width with height wrapped to the content, so the window is sized like a
	        	// dialog.
	        	window.setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        	from = getIntent().getStringExtra("from");
	        	String message = getIntent().getStringExtra("message");
	        	findViewById(R.id.dialogueHeadder).setBackgroundColor(brandConfig.getHeaderColor());
	        	((TextView)findViewById(R.id.textView1)).setTextColor(brandConfig.getHeaderTextColor());
	        	((TextView)findViewById(R.id.registerLink)).setTextColor(brandConfig.getHeaderTextColor());
	        	TextView subHeader = (TextView)findViewById(R.id.textView2);	
	        	subHeader.setTextColor(brandConfig.getTextColor());
	        	subHeader.setSelected(true);
	        	// Example: a missing or empty "message" extra falls back to app_login_header_txt.
	        	// The sub-header is hidden only if that resource is empty too.
	        	if ((message == null) || (message.length() < 1)){
					message = getString(R.string.app_login_header_txt);
				}
				if (message != null && message.length() > 0){
					subHeader.setText(message);				
					subHeader.setVisibility(View.VISIBLE);
				}
				else {
					subHeader.setText("");	
					subHeader.setVisibility(View.GONE);
				}
				// The register link shows only when the login response contains a CREATE action.
				if (!isCreateEnabled()){
					findViewById(R.id.registerLink).setVisibility(View.GONE);
	        	}
				updateFindAgent();
				// Any non-zero "opento" extra switches straight to the signup form, whether or not
				// isCreateEnabled is true.
				int openTo = getIntent().getIntExtra("opento", 0);
				if(openTo != 0)
					onRegister(findViewById(R.id.registerLink));
	        }
		}
        
    }
	
	
	/**
	 * Shows the agent/office search link when the login response configures one, hides it otherwise.
	 */
	private void updateFindAgent() {
		// agentLink stays null, and the section is hidden, when there is no login response, no
		// AppConfig or no AGENT_OFFICE_LINK value. brandConfig is read only on the visible path,
		// and onCreate calls this method only after checking brandConfig is non-null.
		String agentLink = null;
		Response loginServerResp = server.getLoginServerResp();
		AppConfig config = null;
		if(loginServerResp != null){
			config = loginServerResp.getAppConfig();
		}
		if(config != null){
			agentLink = config.getValue("AGENT_OFFICE_LINK");
		}
		if (agentLink != null ) {
			findViewById(R.id.findAgentLayout).setVisibility(View.VISIBLE);
			TextView agentLinkView = (TextView)findViewById(R.id.agentLink);
			agentLinkView.setText(agentLink);
			agentLinkView.setTextColor(brandConfig.getTextColor());
			agentLinkView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					invokeOfficeAgentSearch();
				}
			});
		}
		else {
			findViewById(R.id.findAgentLayout).setVisibility(View.GONE);
		}
	}

	private void invokeOfficeAgentSearch() {
		final Map<String, Object> params = new HashMap<String, Object>();
		
		// doSearch stores the screen response in r and doneLoading reads it afterwards, so r
		// carries the result between the two steps.
		SearchRunnable sr = new SearchRunnable(this, 1, getString(R.string.retreving_search_settings), false) {
			Response r = null;
			@Override
			protected void doneLoading() {
				// There are three outcomes. No response shows a server alert. A response without
				// an Error is cached in DataDictionary under "officeagentScreenXML", and that key
				// is passed as "chacheParam". A response with an Error still opens
				// OfficeAgentSearch, but with empty params.
				if(r!=null){
					Error err = r.getError();
					if(err == null){
						DataDictionary.getInstance().putData("officeagentScreenXML", r );
						params.put("chacheParam", "officeagentScreenXML");
						ProjectUtil.sendIntentWithFilters(AppLogin.this, "OfficeAgentSearch", params, false);
					} else{
						ProjectUtil.sendIntentWithFilters(AppLogin.this, "OfficeAgentSearch", params, false);
					}
				}else{
					ProjectUtil.doAlertDialog(AppLogin.this.getString(R.string.temp_server_issue), AppLogin.this, false);
				}
				
			}
			
			@Override
			protected void doSearch() {
				// The request is keyed by the device guid and the signature app id that
				// ProjectUtil returns.
				String guid = ProjectUtil.getGuid(AppLogin.this);
				int sigId = ProjectUtil.getSignatureAppId(AppLogin.this);
				r = server.reterivingOfficeAgentSearchScreen(guid, sigId);
			}
		};
		sr.go();
	}

	private boolean isCreateEnabled() {
		boolean enabled = false;
		Action action = getCreateAction();
		if (action != null){
			enabled = true;
		}
		return enabled;
	}
	
	Action getCreateAction(){
		return getAction("CREATE");
	}
	
	Action getAuthAction(){
		return getAction("AUTHENTICATE");
	}
	
	/**
	 * Walks every AuthenticationAction of the cached login response in list order and returns the
	 * first Action whose type equals actionType exactly (case-sensitive). It returns null when
	 * there is no response, no Authenticate element, no action list or no match. An entry with a
	 * null action list is skipped without ending the search.
	 */
	private Action getAction(String actionType){
		Response res = server.getLoginServerResp();
		if (res != null){
			Authenticate aut = res.getAuthenticate();
			List<AuthenticationAction> list = null;
			if (aut != null){
				list = aut.getAuthenticationActionList();
			}
			if (list != null){
				for (AuthenticationAction authenticationAction : list) {
					List<Action> actionList = authenticationAction.getActionList();
					int size = actionList != null ? actionList.size() : 0;
					if (size > 0){
						for (Action action : actionList) {
							if (actionType.equals(action.getType())){
								return action;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Replaces the whole login view tree with the signup layout, so later findViewById calls,
	 * including those in onSignup, see only signup views. The brand styling is applied again
	 * because these views are new instances.
	 */
	public void onRegister(View reg){
		// We have a create action associated. It means we can register
    	setContentView(SIGNUP_LAYOUT);
        Window window = getWindow();
    	window.setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        if(brandConfig != null){
        	findViewById(R.id.signup).setBackgroundDrawable(getDrawable());
        	((Button)findViewById(R.id.signup)).setTextColor(brandConfig.getHeaderTextColor());
        	findViewById(R.id.cancel).setBackgroundDrawable(getDrawable());
        	((Button)findViewById(R.id.cancel)).setTextColor(brandConfig.getHeaderTextColor());
        	findViewById(R.id.dialogueHeadder).setBackgroundColor(brandConfig.getHeaderColor());
        	((TextView)findViewById(R.id.textView1)).setTextColor(brandConfig.getHeaderTextColor());
        }

	}
	
	/**
	 * Builds the rounded button background: a bottom-to-top gradient between two
	 * ProjectUtil.adjustAlpha variants (17 and 85) of the header color, a 1px border and 5px
	 * corners. Without a brand, both colors come from resources.
	 */
	private Drawable getDrawable() {
		int color = -1 ;
		if( brandConfig !=null ){
			color = brandConfig.getHeaderColor();
		}
		else{
			color = getResources().getColor(R.color.app_header_background);
		}
		
		// The brand's highlighted color is stored as a string. Color.parseColor throws
		// IllegalArgumentException if the string is not a recognized color format.
		int stroke = brandConfig != null ? Color.parseColor(SearchProvider.getHomeBrand().getBrinfoXmlObject().getHighlightedColor()):
			getResources().getColor(R.color.app_text_color);
		int shadecolor1 = ProjectUtil.adjustAlpha(color,17.0f);
		int shadecolor2 = ProjectUtil.adjustAlpha(color,85.0f);
		int[] colors = { shadecolor1, shadecolor2 };
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		gd.setStroke(1, stroke);
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(5.0f);
		return gd;
	}

	

	@Override
    public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		// 1800000 ms is 30 minutes. A restart within that time of the last stop continues the same
		// analytics session.
		FlurryAgent.setContinueSessionMillis(1800000L);
	}
	@Override
	public void onStop() {
		super.onStop();
		// Ends the session opened in onStart, so every start is paired with an end.
		FlurryAgent.onEndSession(this);
	}
	
	 
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	
	public void onCancel(View v){
		finish();
	}
	
	public void onSignup(View v){
		EditText email = (EditText)findViewById(R.id.email);
		EditText cemail = (EditText)findViewById(R.id.cemail);
		EditText password = (EditText)findViewById(R.id.password);
		EditText cpassword = (EditText)findViewById(R.id.cpassword);
		EditText firstName = (EditText)findViewById(R.id.firstName);
		EditText lastName = (EditText)findViewById(R.id.lastName);
		EditText phone = (EditText)findViewById(R.id.phone);
		// Attaches the shared listener so that each error set below clears when the user touches
		// that field.
		email.setOnTouchListener(clearError);
		cemail.setOnTouchListener(clearError);
		password.setOnTouchListener(clearError);
		cpassword.setOnTouchListener(clearError);
		firstName.setOnTouchListener(clearError);
		lastName.setOnTouchListener(clearError);
		phone.setOnTouchListener(clearError);
		
		String firstNameStr = ProjectUtil.textFromEntry(firstName);
		String lastNameStr = ProjectUtil.textFromEntry(lastName);
		String phoneStr = ProjectUtil.textFromEntry(phone);
		String emailStr = ProjectUtil.textFromEntry(email);
		String cemailStr = ProjectUtil.textFromEntry(cemail);
		String passwordStr = ProjectUtil.textFromEntry(password);
		String cpasswordStr = ProjectUtil.textFromEntry(cpassword);

		// For first name: <=1 char, invalid.  >=2 chars, valid
		
		if ((firstNameStr == null) || (firstNameStr.length() < 1)){
			firstName.requestFocus();
			firstName.setError(getString(R.string.first_name_req));
		}
		else if (firstNameStr.length() < 2){
			firstName.requestFocus();
			firstName.setError(getString(R.string.first_name_invalid));			
		}
		
		// For last name: <=1 char, invalid.  >=2 chars, valid
		
		else if ((lastNameStr == null) || (lastNameStr.length() < 1)){
			lastName.requestFocus();
			lastName.setError(getString(R.string.last_name_req));
		}
		else if (lastNameStr.length() < 2){
			lastName.requestFocus();
			lastName.setError(getString(R.string.last_name_invalid));			
		}

		// For Phone
		
		else if ((phoneStr != null) && (phoneStr.length() > 0) && (!ProjectUtil.isValidPhone(phoneStr))){
			phone.requestFocus();
			phone.setError(getString(R.string.phone_invalid));	
		}

		// For Email
		
		else if ((emailStr == null) || (emailStr.length() < 1)){
			email.requestFocus();
			email.setError(getString(R.string.email_req));
		}
		else if (!ProjectUtil.isValidEmail(emailStr)){
			email.requestFocus();
			email.setError(getString(R.string.email_invalid));
		}
		
		
		else if (!emailStr.equals(cemailStr)){
			cemail.requestFocus();
			cemail.setError(getString(R.string.conf_email_invalid));
		}
		
		// For Password
		
		else if ((passwordStr == null) || (passwordStr.length() < 1)){
			password.requestFocus();
			password.setError(getString(R.string.password_req));
		}
		else if (passwordStr.length() < 5){
			password.requestFocus();
			password.setError(getString(R.string.password_length));
		}
		else if (!passwordStr.equals(cpasswordStr)){
			cpassword.requestFocus();
			cpassword.setError(getString(R.string.conf_pass_invalid));
		}
		else {
			// The account-creation event is logged only when the screen was opened with a "from"
			// extra.
			if (from != null)
				FlurryLogger.logFlurryEvent("01- Create User Account", "Where Used", from);
			doRegister(firstNameStr,lastNameStr,phoneStr,emailStr,passwordStr);
		}
	}
	private void doRegister(final String firstNameStr, final String lastNameStr,
			final String phoneStr, final String emailStr, final String passwordStr) {
		
		SearchRunnable sr = new SearchRunnable(AppLogin.this, 1, getString(R.string.registering)) {
			Response res = null;
			
			@Override
			protected void doneLoading() {
				processRegisterResponse(res);
			}
			
			@Override
			protected void doSearch() {
				// The action is looked up again at request time. If there is no CREATE action, res
				// stays null and processRegisterResponse shows the server_issue alert.
				Action createAction = getCreateAction();
				if(createAction != null){
					// The form values travel as a pass-through map beside the action's own URL and
					// parameters. Phone may be empty because it is optional.
					Map<String, String> passThrough = new HashMap<String, String>();
					passThrough.put("firstName", firstNameStr);
					passThrough.put("lastName", lastNameStr);
					passThrough.put("phone", phoneStr);
					passThrough.put("email", emailStr);
					passThrough.put("password", passwordStr);
					
						res = server.initiateServerActionWithPassthrough(createAction.getUrl(), createAction.getParameters(), passThrough);
				}
				
			}
		};
		sr.go();
		
	}

	public void onLogin(View v){
		EditText email = (EditText)findViewById(R.id.email);
		EditText password = (EditText)findViewById(R.id.password);
		password.setOnTouchListener(clearError);
		email.setOnTouchListener(clearError);
		
		String emailText = ProjectUtil.textFromEntry(email);
		String passwordText = ProjectUtil.textFromEntry(password);
		
		if ((emailText == null) || (emailText.length() < 1)){
			email.requestFocus();
			email.setError(getString(R.string.email_req));
		}
		else if (emailText.length() < 3){ 
			email.requestFocus();
			email.setError(getString(R.string.email_invalid));
		}
		else if ((passwordText == null) || (passwordText.length() < 1)){
			password.requestFocus();
			password.setError(getString(R.string.password_req));
		}
		else{
			doLogin(emailText,passwordText);			
		}
	}
	
	private void doLogin(final String emailText, final String passwordText){
		
		SearchRunnable sr = new SearchRunnable(AppLogin.this, 1, getString(R.string.authenticating)) {
			Response res = null;
			
			@Override
			protected void doneLoading() {
				processLoginResponse(res);
			}
			
			@Override
			protected void doSearch() {
				// If the AUTHENTICATE action is missing, res stays null and the
				// communication-error alert is shown.
				Action authAction = getAuthAction();
				if (authAction != null){
					Map<String, String> passThrough = new HashMap<String, String>();
					passThrough.put("email", emailText);
					passThrough.put("password", passwordText);
					res = server.initiateServerActionWithPassthrough(authAction.getUrl(), authAction.getParameters(), passThrough);
					Error error = res != null ? res.getError() : null;
					if (res != null && error == null){
						// Replay the last action that required login, now with the new session
						String lastServerAction = ServerCache.getCachedURL("lastServerAction");
						if (lastServerAction != null){
							// The cached URL holds a <SESSIONID> placeholder, which is replaced
							// with "jsessionid=" plus the session id DataProvider now holds.
							server.reExecute(lastServerAction.replace("<SESSIONID>", 
							"jsessionid=" + DataProvider._jsessionid));
						}
						// The entry is cleared after every successful login, whether or not a URL
						// was cached, so a later login does not replay the same action.
						ServerCache.cacheServerURL("lastServerAction", null);
					}
				}
			}
		};
		sr.go();				
	}
	
	/**
	 * Handles the three registration outcomes: no response, a response without an Error, or a
	 * response with an Error.
	 */
	protected void processRegisterResponse(final Response res) {
		Error er = res != null ? res.getError() : null;
		String message = res != null ? res.getMessage() : null;
		if (res == null){
			ProjectUtil.doAlertDialog(getString(R.string.server_issue),
					AppLogin.this, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}
		else if (er == null){
			// Success promotes the current session id to the secure login session, and the error
			// branch below sets it to null.
			DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
			FlurryLogger.logFlurryEvent("01- Create User Account", "Authentication Response", message != null ? message : "" );
			if(message ==null)
				message = getString(R.string.registration_successful);
			ProjectUtil.doAlertDialog(message,
					AppLogin.this, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							// res is final and non-null in this branch. When the response carries
							// a main menu, LoginShim is launched before this screen finishes.
							if ((res != null ? res.getMainMenu() : null) != null){
								ProjectUtil.sendIntentWithFilters(AppLogin.this, "LoginShim", null, true);
							}
							finish();
						}
					});			
		}
		else if (er != null){
			DataProvider.SECURE_LOGIN_SESSION_ID = null;
			FlurryLogger.logFlurryEvent("01- Create User Account", "Authentication Response", er.getErrorMessage());
			ProjectUtil.doAlertDialog(er.getErrorMessage(),
					AppLogin.this, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}
	}

	/**
	 * Follows the same three branches as processRegisterResponse. A missing response shows
	 * server_communication_error, and on success the response goes to
	 * ProjectUtil.refreshHomeScreen.
	 */
	protected void processLoginResponse(final Response res) {
		Error er = res != null ? res.getError() : null;
		String message = res != null ? res.getMessage(): null;
		if (res == null){
			ProjectUtil.doAlertDialog(getString(R.string.server_communication_error),
					AppLogin.this, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		}
		else if (er == null){
			DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
			FlurryLogger.logFlurryEvent("01- Login to User Account", "Authentication Response", message != null ? message : "" );
			if(message == null)
				message = getString(R.string.login_success);
			ProjectUtil.doAlertDialog(message,
					AppLogin.this, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// The result, the home refresh and finish run only when the user
							// dismisses the alert, so the screen stays open until then.
							Intent intent = new Intent();
							setResult(Activity.RESULT_OK, intent);
							ProjectUtil.refreshHomeScreen(res,AppLogin.this);
							finish();
						}
					});
			
		}
		else if (er != null){			
			DataProvider.SECURE_LOGIN_SESSION_ID = null;
			FlurryLogger.logFlurryEvent("01- Login to User Account", "Authentication Response", er.getErrorMessage());
			ProjectUtil.doAlertDialog(er.getErrorMessage(),
					AppLogin.this, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		} 
		
	}

	
	// Clears a field's validation error once the user touches it
	 class ClearEditText implements View.OnTouchListener{
		/**
		 * Returns false so the touch is not consumed and the field still focuses and handles it
		 * normally. The instanceof check lets the listener accept views that are not TextViews.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof TextView)
				((TextView)v).setError(null);
			return false;
		}
	}
	
}
