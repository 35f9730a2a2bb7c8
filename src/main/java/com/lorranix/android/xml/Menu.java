/*
 * Holds every item of a menu in server order. Each call builds a fresh list holding only the items
 * of one segment.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

@Root(name = "menu", strict = false)
public class Menu {
	@ElementList(inline = true, entry = "item", required = false)
	private List<MenuItem> items = new ArrayList<MenuItem>();

	/**
	 * The items of one segment ("1" the home grid, "2" the fly-out), in server order.
	 */
	public List<MenuItem> getMenuItemsBySegment(String segment) {
		List<MenuItem> list = new ArrayList<MenuItem>();
		for (MenuItem item : items) {
			// The equals call is made on the argument, so an item with no segment never matches. A
			// null segment argument throws a NullPointerException.
			if (segment.equals(item.getSegment()))
				list.add(item);
		}
		return list;
	}
}
