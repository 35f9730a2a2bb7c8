/*
 * Wraps the single optional menu element of mainMenu. getMenu returns null when it is absent.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "mainMenu", strict = false)
public class MainMenu {
	@Element(required = false)
	private Menu menu;

	public Menu getMenu() {
		return menu;
	}
}
