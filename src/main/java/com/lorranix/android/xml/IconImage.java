/*
 * Holds a menu icon's url and lastModified, both optional. Unlike BrandInfoImage, getImageURL
 * returns the url unchanged, with no size appended.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(name = "icon", strict = false)
public class IconImage implements Serializable {
	private static final long serialVersionUID = 1L;
	@Attribute(required = false)
	private String url;
	@Attribute(required = false)
	private String lastModified;

	public String getImageURL() {
		return url;
	}

	public String getLastModifed() {
		return lastModified;
	}
}
