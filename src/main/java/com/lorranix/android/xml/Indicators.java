/*
 * Collects the indicator elements directly under shortIndicators. With no initializer, the list is
 * null rather than empty when there are none.
 */
package com.lorranix.android.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "shortIndicators", strict = false)
public class Indicators {
	@ElementList(inline = true, entry = "indicator", required = false)
	private List<Indicator> indicators;

	public List<Indicator> getIndicators() {
		return indicators;
	}
}
