/*
 * Groups the action elements of one authenticationAction. The field has no initializer, so
 * getActionList returns null when the element has no action children.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "authenticationAction", strict = false)
public class AuthenticationAction {
	@ElementList(inline = true, entry = "action", required = false)
	private List<Action> actionList;

	public List<Action> getActionList() {
		return actionList;
	}
}
