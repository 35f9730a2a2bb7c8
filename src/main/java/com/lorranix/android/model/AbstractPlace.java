/*
 * Base for one place in the search results, mapped from XML attributes and elements. The list
 * answer fills the summary fields; subclasses report through needsData whether details are missing
 * and load them in forwardFill.
 */
package com.lorranix.android.model;

import com.lorranix.android.xml.Indicators;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A place of the search results. The description comes only with its details.
 */
public abstract class AbstractPlace {
	@Attribute(required = false)
	protected String id;
	@Attribute(required = false)
	protected String street;
	@Attribute(required = false)
	protected String city;
	@Attribute(required = false)
	protected String state;
	@Attribute(required = false)
	protected String price;
	@Attribute(required = false)
	protected String thumbnailUrl;
	/**
	 * Optional element; null when the server sends none.
	 */
	@Element(required = false)
	protected Indicators shortIndicators;
	@Element(required = false)
	protected String description;

	public abstract boolean needsData();

	/**
	 * Fills in the details from the server; runs off the UI thread.
	 */
	public abstract void forwardFill();

	public String getId() {
		return id;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getPrice() {
		return price;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public Indicators getShortIndicators() {
		return shortIndicators;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * String concatenation prints missing parts as "null", e.g. "1 Main St, null, CA".
	 */
	public String getAddress() {
		return street + ", " + city + ", " + state;
	}
}
