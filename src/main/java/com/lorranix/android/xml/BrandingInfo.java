/*
 * Holds one brand as read from a brinfo element, with no conversion. The colours stay as strings,
 * and any absent attribute or image comes back as null, so callers must check before they parse a
 * colour or load an image. Both images are BrandInfoImage, so each builds its own sized URL.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A brand as the server sends it: its name, colours as "#RRGGBB" strings and header images.
 */
@Root(name = "brinfo", strict = false)
public class BrandingInfo {
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String headerColor;
	@Attribute(required = false)
	private String headerTextColor;
	@Attribute(required = false)
	private String backgroundColor;
	/**
	 * The second background and text colours are separate optional attributes. Nothing here falls
	 * back to the first colour when they are missing.
	 */
	@Attribute(required = false)
	private String backgroundColor2;
	@Attribute(required = false)
	private String textColor;
	@Attribute(required = false)
	private String textColor2;
	@Attribute(required = false)
	private String buttonsColor;
	@Attribute(required = false)
	private String buttonsTextColor;
	@Attribute(required = false)
	private String highlightedColor;
	/**
	 * image and masterImage share one type and differ only by element name. Either may be absent
	 * on its own.
	 */
	@Element(required = false)
	private BrandInfoImage image;
	@Element(required = false)
	private BrandInfoImage masterImage;

	public String getName() {
		return name;
	}

	public String getHeaderColor() {
		return headerColor;
	}

	public String getHeaderTextColor() {
		return headerTextColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundColor2() {
		return backgroundColor2;
	}

	public String getTextColor() {
		return textColor;
	}

	public String getTextColor2() {
		return textColor2;
	}

	public String getButtonsColor() {
		return buttonsColor;
	}

	public String getButtonsTextColor() {
		return buttonsTextColor;
	}

	public String getHighlightedColor() {
		return highlightedColor;
	}

	public BrandInfoImage getImage() {
		return image;
	}

	public BrandInfoImage getMasterImage() {
		return masterImage;
	}
}
