/*
 * Maps one option element of the server's search settings: a name attribute and entry children
 * whose key attribute and text become a map. LinkedHashMap keeps the entries in the order the
 * server sent them.
 */
package com.lorranix.android.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named option of the search settings: its entries key to value, in server order.
 */
@Root(name = "option", strict = false)
public class RefineOption {
	@Attribute(required = false)
	private String name;
	@ElementMap(entry = "entry", key = "key", attribute = true, inline = true, required = false)
	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public Map<String, String> getMap() {
		return map;
	}
}
