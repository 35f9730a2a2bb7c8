/*
 * Describes one refine control read from a refineOptions element: its input type, its label, the
 * search parameter name, and its choices. It is Serializable, so it travels with the MenuItem that
 * holds it.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One refine control: inputType LOCATION, MULTI-SELECT or SINGLE-SELECT; name is the search parameter.
 */
@Root(name = "refineOptions", strict = false)
public class RefineOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	@Attribute(required = false)
	private String inputType;
	@Attribute(required = false)
	private String label;
	@Attribute(required = false)
	private String name;
	/**
	 * Starts as an empty list rather than null. A LOCATION control can have no refineOption
	 * children, while the select types list their choices here in order.
	 */
	@ElementList(inline = true, entry = "refineOption", required = false)
	private List<RefineOption> refineOptionList = new ArrayList<RefineOption>();

	public String getInputType() {
		return inputType;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public List<RefineOption> getRefineOptionList() {
		return refineOptionList;
	}
}
