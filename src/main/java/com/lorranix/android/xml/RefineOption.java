/*
 * Holds a value and label pair from a refineOption element. It is Serializable along with the
 * settings that contain it.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(name = "refineOption", strict = false)
public class RefineOption implements Serializable {
	private static final long serialVersionUID = 1L;
	@Attribute(required = false)
	private String value;
	@Attribute(required = false)
	private String label;

	public String getValue() {
		return value;
	}

	/**
	 * List rows show the label.
	 */
	@Override
	public String toString() {
		// Returns null when the label attribute is absent. The value can only be read through
		// getValue.
		return label;
	}
}
