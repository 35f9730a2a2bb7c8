/*
 * Is the root type that the XML reader fills from a response element. Every part is optional, so
 * an answer fills only some getters and the rest return null. AppHost builds one from a string
 * holding only authenticate, which leaves sessionId, brinfo, mainMenu and the rest null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A server answer: a session (sessionId, brinfo, appConfig, mainMenu, authenticate, tos), a message,
 * an error or a prefilled email.
 */
@Root(name = "response", strict = false)
public class Response {
	/**
	 * sessionId is an attribute of response itself. Every other part is a child element.
	 */
	@Attribute(required = false)
	private String sessionId;
	@Element(required = false)
	private String message;
	@Element(required = false)
	private Error error;
	@Element(required = false)
	private String tos;
	@Element(required = false)
	private BrandingInfo brinfo;
	@Element(required = false)
	private AppConfig appConfig;
	@Element(required = false)
	private MainMenu mainMenu;
	@Element(required = false)
	private Authenticate authenticate;
	@Element(required = false)
	private Email email;

	public String getSessionId() {
		return sessionId;
	}

	public String getMessage() {
		return message;
	}

	public Error getError() {
		return error;
	}

	public String getTos() {
		return tos;
	}

	public BrandingInfo getBrinfo() {
		return brinfo;
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public MainMenu getMainMenu() {
		return mainMenu;
	}

	public Authenticate getAuthenticate() {
		return authenticate;
	}

	public Email getEmail() {
		return email;
	}
}
