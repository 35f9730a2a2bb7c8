/*
 * A place mapped from a property element; it needs data until the server's detail answer supplies
 * a description.
 */
package com.lorranix.android.model;

import com.lorranix.android.data.SearchProvider;

import org.simpleframework.xml.Root;

@Root(name = "property", strict = false)
public class Property extends AbstractPlace {

	@Override
	public boolean needsData() {
		return description == null;
	}

	@Override
	public void forwardFill() {
		SearchProvider.getInstance().fillDetails(this);
	}
}
