/*
 * Reads the value children of appConfig into a map keyed by their name attribute.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.HashMap;

/**
 * Named settings of the app, as <value name="N">V</value>.
 */
@Root(name = "appConfig", strict = false)
public class AppConfig {
	/**
	 * The entries sit directly under appConfig, so they are inline. A repeated name keeps only one
	 * entry, and getValue returns null for an absent name.
	 */
	@ElementMap(entry = "value", key = "name", attribute = true, inline = true, required = false)
	private HashMap<String, String> values = new HashMap<String, String>();

	public String getValue(String name) {
		return values.get(name);
	}
}
