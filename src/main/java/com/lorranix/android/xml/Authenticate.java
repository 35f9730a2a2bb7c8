/*
 * Reads the authenticationAction children written directly under authenticate. The field has no
 * initializer, so the getter returns null when there are none.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "authenticate", strict = false)
public class Authenticate {
	@ElementList(inline = true, entry = "authenticationAction", required = false)
	private List<AuthenticationAction> authenticationActionList;

	public List<AuthenticationAction> getAuthenticationActionList() {
		return authenticationActionList;
	}
}
