/*
 * Holds one optional displayAddress element read from XML. It is Serializable with a fixed
 * serialVersionUID, so instances serialized earlier still read after the class changes.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * An address as the voice search screen returns it.
 */
@Root(name = "address", strict = false)
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	@Element(required = false)
	private String displayAddress;

	public String getDisplayAddress() {
		return displayAddress;
	}
}
