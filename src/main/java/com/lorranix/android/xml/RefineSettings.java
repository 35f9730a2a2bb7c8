/*
 * Holds the title and the refine controls of one refineSettings element. The controls are the
 * refineOptions children written directly under it, each read as a RefineOptions.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Root(name = "refineSettings", strict = false)
public class RefineSettings implements Serializable {
	private static final long serialVersionUID = 1L;
	@Attribute(required = false)
	private String title;
	/**
	 * Starts as an empty list, so a settings element with no controls still gives a list to
	 * iterate.
	 */
	@ElementList(inline = true, entry = "refineOptions", required = false)
	private List<RefineOptions> refineOptions = new ArrayList<RefineOptions>();

	public String getTitle() {
		return title;
	}

	public List<RefineOptions> getRefineOptions() {
		return refineOptions;
	}
}
