/*
 * Carries a prefilled email: the optional name, phone, replyTo and trackingParams attributes, plus
 * a body element. It is Serializable with a fixed serialVersionUID, so it can be passed on as one
 * object.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * A contact email prefilled by the server; trackingParams go with the lead as they are.
 */
@Root(name = "email", strict = false)
public class Email implements Serializable {
	private static final long serialVersionUID = 1L;
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String phone;
	@Attribute(required = false)
	private String replyTo;
	@Attribute(required = false)
	private String trackingParams;
	@Element(required = false)
	private String body;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getTrackingParams() {
		return trackingParams;
	}

	public String getBody() {
		return body;
	}

	/**
	 * The only setter, so the body is the one field that can be changed after the XML is read.
	 * Every other field keeps its parsed value.
	 */
	public void setBody(String body) {
		this.body = body;
	}
}
