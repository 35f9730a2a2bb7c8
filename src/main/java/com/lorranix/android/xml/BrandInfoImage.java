/*
 * Holds an image's url, pixel size and lastModified attributes. When a size attribute is missing
 * it reads as 0, and a missing url reads as null.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class BrandInfoImage {
	@Attribute(required = false)
	private String url;
	@Attribute(required = false)
	private int height;
	@Attribute(required = false)
	private int width;
	@Attribute(required = false)
	private String lastModified;

	/**
	 * The url already holds a query, so the size is appended with '&'.
	 */
	public String getImageURLWithHeightAndWidth() {
		// For example, url img?id=7 with height 60 and width 480 gives
		// img?id=7&height=60&width=480. A missing url gives the text null at the front.
		return url + "&height=" + height + "&width=" + width;
	}

	public String getLastModifed() {
		return lastModified;
	}
}
