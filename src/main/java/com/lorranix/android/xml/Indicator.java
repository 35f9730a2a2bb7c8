/*
 * Holds the type and message attributes of one indicator element. Either one is null when it is
 * absent.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "indicator", strict = false)
public class Indicator {
	@Attribute(required = false)
	private String type;
	@Attribute(required = false)
	private String message;

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
