/*
 * Maps the server's settings element into a list of options that can be looked up by name.
 */
package com.lorranix.android.data;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's search settings: named options such as COUNTRY and CITY.
 */
@Root(name = "settings", strict = false)
public class RefineSettings {
	@ElementList(inline = true, entry = "option", required = false)
	private List<RefineOption> options = new ArrayList<RefineOption>();

	/**
	 * Returns the first option with that name, or null if none; a null name throws
	 * NullPointerException.
	 */
	public RefineOption getRefineOption(String name) {
		for (RefineOption option : options) {
			if (name.equals(option.getName()))
				return option;
		}
		return null;
	}
}
