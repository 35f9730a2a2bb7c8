/*
 * Maps the attributes of one action element onto four strings. Every attribute is optional and
 * strict=false skips unknown ones, so any getter may return null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A server action (CREATE, AUTHENTICATE): its relative url, fixed parameters and, for CREATE, the
 * password rule.
 */
@Root(name = "action", strict = false)
public class Action {
	@Attribute(required = false)
	private String type;
	@Attribute(required = false)
	private String url;
	/**
	 * The parameters are kept as one raw string, such as source=app in the hand-built AUTHENTICATE
	 * action that AppHost uses.
	 */
	@Attribute(required = false)
	private String parameters;
	@Attribute(required = false)
	private String passwordRegx;

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getParameters() {
		return parameters;
	}

	public String getPasswordRegx() {
		return passwordRegx;
	}
}
