/*
 * Reads an error element's code attribute and text content. getErrorMessage returns that text, or
 * null when the element is empty.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "error", strict = false)
public class Error {
	@Attribute(required = false)
	private String code;
	@Text(required = false)
	private String message;

	public String getErrorMessage() {
		return message;
	}
}
