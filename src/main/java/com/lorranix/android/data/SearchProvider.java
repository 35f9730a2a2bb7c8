/*
 * The app's server requests, built on DataProvider.get. One instance lives at a time: LoginShim
 * creates it with a context, and everything else fetches it without one. It keeps the session
 * response, whose app config it copies into ProjectUtil.APP_CONFIG. It also keeps an application
 * name and advanced search parameters that withSearchParams appends to searches and settings
 * requests. Query parts are joined with add, which picks '?' or '&' and URL-encodes values; the
 * other parts are concatenated as given.
 */
package com.lorranix.android.data;

import android.content.Context;

import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.Response;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's server calls. Holds the session response and the advanced search parameters, which go
 * with every search and settings request.
 */
public class SearchProvider extends DataProvider {
	/**
	 * Null until getInstance(Context) runs, so getInstance() callers must allow for null.
	 */
	private static SearchProvider instance = null;

	private Response loginServerResp = null;
	/**
	 * Insertion order is kept, so parameters go out in the order they were first set; setting a
	 * name again replaces its value in place.
	 */
	private final Map<String, String> advancedSearchParams = new LinkedHashMap<String, String>();
	private String application = null;

	private SearchProvider(Context context) {
		super(context);
	}

	public static SearchProvider getInstance() {
		return instance;
	}

	public static SearchProvider getInstance(Context context) {
		// Each call replaces the instance, dropping the earlier session and parameters; the
		// application context avoids holding on to an activity.
		instance = new SearchProvider(context.getApplicationContext());
		return instance;
	}

	/**
	 * The brand of the session response, or null before a session.
	 */
	public static BrandingInformation getHomeBrand() {
		Response res = instance != null ? instance.loginServerResp : null;
		// A new wrapper is made on each call.
		return res != null && res.getBrinfo() != null ? new BrandingInformation(res.getBrinfo()) : null;
	}

	public Response getLoginServerResp() {
		return loginServerResp;
	}

	public void setServerResp(Response res) {
		loginServerResp = res;
		AppConfig config = res != null ? res.getAppConfig() : null;
		// APP_CONFIG never ends up null: an empty AppConfig stands in when there is no response or
		// it has no config.
		ProjectUtil.APP_CONFIG = config != null ? config : new AppConfig();
	}

	public void setAdvancedSearchParams(String name, String value) {
		advancedSearchParams.put(name, value);
	}

	public void removeAdvancedSearchParams(String name) {
		advancedSearchParams.remove(name);
	}

	public void clearAdvancedSearchParams() {
		advancedSearchParams.clear();
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public Response startSession(String guid, int sigId, String deviceId) {
		return get("login?guid=" + guid + "&sigId=" + sigId + "&deviceId=" + deviceId, Response.class);
	}

	/**
	 * Appends one page of places to the results, with the server's total, page and brand.
	 */
	public void search(int type, int page, PlaceResults into, int count) {
		// get returns null on failure, and addPage records that as an error on the results.
		into.addPage(get(withSearchParams("search?type=" + type + "&page=" + page + "&count=" + count), PlaceResults.class));
	}

	public void fillDetails(Property property) {
		// Only the description is copied from the detail answer; on failure the property is left
		// unchanged.
		Property details = get("detail?id=" + property.getId(), Property.class);
		if (details != null)
			property.setDescription(details.getDescription());
	}

	public Response initiateServerActionWithPassthrough(String url, String parameters, Map<String, String> passThrough) {
		StringBuilder request = new StringBuilder(url);
		if (parameters != null && parameters.length() > 0)
			request.append('?').append(parameters);
		// passThrough must not be null; its values are encoded, and the first one opens the query
		// with '?' when parameters were empty.
		for (Map.Entry<String, String> entry : passThrough.entrySet())
			add(request, entry.getKey(), entry.getValue());
		return get(request.toString(), Response.class);
	}

	public Response reExecute(String url) {
		return get(url, Response.class);
	}

	public Response brandUser(String code, String deviceId, String guid, int sigId) {
		StringBuilder request = new StringBuilder("brandUser");
		add(request, "code", code);
		// With code "A B" this builds "brandUser?code=A+B&deviceId=…&guid=…&sigId=…".
		return get(request + "&deviceId=" + deviceId + "&guid=" + guid + "&sigId=" + sigId, Response.class);
	}

	public Response priorityLogin(String salt, String user, String hash) {
		StringBuilder request = new StringBuilder("priorityLogin?salt=" + salt);
		add(request, "user", user);
		// The salt already opens the query, so user is added with '&'; the hash is appended
		// unencoded.
		return get(request + "&password=" + hash, Response.class);
	}

	public Response reterivingOfficeAgentSearchScreen(String guid, int sigId) {
		return get("officeAgentScreen?guid=" + guid + "&sigId=" + sigId, Response.class);
	}

	public RefineSettings getAdvancedSettingsWithoutParams() {
		return get("settings", RefineSettings.class);
	}

	public RefineSettings getAdvancedSettings() {
		return get(withSearchParams("settings"), RefineSettings.class);
	}

	public Response getBrokerEmailListing(String propId, String parameters) {
		return get("brokerEmail?propId=" + propId + "&" + parameters, Response.class);
	}

	public Response getBrokerListing(String parameters) {
		return get("brokerListing?" + parameters, Response.class);
	}

	/**
	 * Sends the lead; empty or missing parts are left out.
	 */
	public Response trackLead(String... parts) {
		StringBuilder request = new StringBuilder();
		for (String part : parts) {
			// Example: parts "a=1", "", null and "b=2" give "trackLead?a=1&b=2".
			if (part != null && part.length() > 0)
				request.append(request.length() > 0 ? "&" : "").append(part);
		}
		return get("trackLead?" + request, Response.class);
	}

	/**
	 * Example: "settings" with application X and COUNTRY US set gives
	 * "settings?application=X&COUNTRY=US".
	 */
	private String withSearchParams(String url) {
		StringBuilder request = new StringBuilder(url);
		if (application != null)
			add(request, "application", application);
		for (Map.Entry<String, String> entry : advancedSearchParams.entrySet())
			add(request, entry.getKey(), entry.getValue());
		return request.toString();
	}

	@SuppressWarnings("deprecation")
	private static void add(StringBuilder request, String name, String value) {
		// Null values are skipped. URLEncoder's one-argument form uses the platform charset and
		// turns a space into '+', so "New York" becomes "New+York".
		if (value != null)
			request.append(request.indexOf("?") < 0 ? '?' : '&').append(name).append('=').append(URLEncoder.encode(value));
	}
}
