/*
 * Accumulates search results across pages. Each page arrives as its own PlaceResults read from a
 * results element and is merged with addPage; the places add up, while total, page, brand and
 * error reflect the latest page.
 */
package com.lorranix.android.model;

import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.Error;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * The places loaded so far, page by page, with the server's total and the brand it answered with.
 */
@Root(name = "results", strict = false)
public class PlaceResults {
	@Attribute(required = false)
	private int total;
	@Attribute(required = false)
	private int page;
	@Element(required = false)
	private BrandingInfo brinfo;
	@Element(required = false)
	private Error error;
	@ElementList(inline = true, entry = "property", required = false)
	private List<Property> places = new ArrayList<Property>();

	/**
	 * Appends a page the server answered; null (no answer) marks the results as failed.
	 */
	public void addPage(PlaceResults next) {
		// The places loaded so far are kept; only isError turns true.
		if (next == null) {
			error = new Error();
			return;
		}
		// Example: two pages of 10 give placeCount 20, while getTotalPlaces is the server's total
		// from the second page.
		places.addAll(next.places);
		total = next.total;
		page = next.page;
		brinfo = next.brinfo;
		// An error-free later page clears an earlier error.
		error = next.error;
	}

	public int placeCount() {
		return places.size();
	}

	public int getTotalPlaces() {
		return total;
	}

	public AbstractPlace getPlace(int i) {
		// An index out of range gives null instead of throwing.
		return i >= 0 && i < places.size() ? places.get(i) : null;
	}

	public int getCurrentPage() {
		return page;
	}

	public boolean isError() {
		return error != null;
	}

	public BrandingInformation getBrand() {
		// Null when the latest page sent no brand.
		return brinfo != null ? new BrandingInformation(brinfo) : null;
	}
}
