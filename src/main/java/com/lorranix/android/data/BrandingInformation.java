/*
 * Wraps the brand element from a server answer. It turns the brand's colour strings into Android
 * colour ints and finds its header image in the image cache. A new wrapper is made on each call
 * from SearchProvider.getHomeBrand and PlaceResults.getBrand, so it holds no state beyond the
 * wrapped element.
 */
package com.lorranix.android.data;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.androidquery.callback.BitmapAjaxCallback;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;

/**
 * A brand with its colours as ints.
 */
public class BrandingInformation {
	private final BrandingInfo brinfo;

	public BrandingInformation(BrandingInfo brinfo) {
		this.brinfo = brinfo;
	}

	public BrandingInfo getBrinfoXmlObject() {
		return brinfo;
	}

	public int getHeaderColor() {
		// Each getter parses on every call, using Color.parseColor, which throws
		// IllegalArgumentException for an unknown colour string.
		return Color.parseColor(brinfo.getHeaderColor());
	}

	public int getHeaderTextColor() {
		return Color.parseColor(brinfo.getHeaderTextColor());
	}

	public int getBackgroundColor() {
		return Color.parseColor(brinfo.getBackgroundColor());
	}

	public int getBackgroundColor2() {
		return Color.parseColor(brinfo.getBackgroundColor2());
	}

	public int getTextColor() {
		return Color.parseColor(brinfo.getTextColor());
	}

	public int getTextColor2() {
		return Color.parseColor(brinfo.getTextColor2());
	}

	public int getButtonsColor() {
		return Color.parseColor(brinfo.getButtonsColor());
	}

	public int getButtonsTextColor() {
		return Color.parseColor(brinfo.getButtonsTextColor());
	}

	/**
	 * The header image once the home screen has downloaded it (the master image, else the image),
	 * else null.
	 */
	public Bitmap getHeaderImage() {
		// The master image wins whenever the brand has one.
		BrandInfoImage image = brinfo.getMasterImage() != null ? brinfo.getMasterImage() : brinfo.getImage();
		if (image == null)
			return null;
		// The cache key is the sized image URL plus "&timestamp=" and the last-modified value, so
		// it must match the key under which the image was downloaded; a changed timestamp gives a
		// new key and a cache miss.
		return BitmapAjaxCallback.getMemoryCached(image.getImageURLWithHeightAndWidth() + "&timestamp=" + image.getLastModifed(), 0);
	}
}
