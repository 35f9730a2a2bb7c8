/*
 * Lets screens clear the shared advanced search parameters, doing nothing before a SearchProvider
 * exists.
 */
package com.lorranix.android.search;

import com.lorranix.android.data.SearchProvider;

public class AdvancedSearch {

	/** Forgets the advanced search parameters of earlier searches. */
	public static void cleanRetainedValues() {
		SearchProvider server = SearchProvider.getInstance();
		if (server != null)
			server.clearAdvancedSearchParams();
	}
}
