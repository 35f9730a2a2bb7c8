/*
 * Holds one menu item's name, segment and action attributes, plus an optional icon and refine
 * settings. It and every type it refers to are Serializable, and HomeScreenTest reads the tapped
 * item back whole from the data extra of the intent that a grid tap sends.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * A menu entry; action is the simple class name of the screen it opens.
 */
@Root(name = "item", strict = false)
public class MenuItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@Attribute(required = false)
	private String name;
	/**
	 * This is the string that Menu.getMenuItemsBySegment compares, such as 1 for the home grid.
	 */
	@Attribute(required = false)
	private String segment;
	@Attribute(required = false)
	private String action;
	@Element(required = false)
	private IconImage icon;
	@Element(required = false)
	private RefineSettings refineSettings;

	public String getName() {
		return name;
	}

	public String getSegment() {
		return segment;
	}

	public String getAction() {
		return action;
	}

	public IconImage getIcon() {
		return icon;
	}

	public RefineSettings getRefineSettings() {
		return refineSettings;
	}
}
