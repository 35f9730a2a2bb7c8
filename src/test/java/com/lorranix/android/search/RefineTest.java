/*
 * Exercises the refine popup opened from menu entries: its choice lists and the four ways of
 * giving a location (typing, GPS, voice, a country and city picker). After a search, found asks
 * the server again with the parameters the popup left in SearchProvider. Each test therefore
 * checks both the intent's mode extra and how many listings those parameters match.
 */
package com.lorranix.android.search;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.widget.ListView.CHOICE_MODE_MULTIPLE;
import static android.widget.ListView.CHOICE_MODE_SINGLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorranix.android.AppHost;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.xml.Address;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

public class RefineTest extends AppHost {

	/** How many listings the server finds with the search parameters the popup left. */
	private static int found() {
		PlaceResults results = new PlaceResults();
		SearchProvider.getInstance().search(16, 0, results, 1);
		// This is the whole match count, not one page: StubServer puts hits.size() in the total
		// attribute before paging.
		return results.getTotalPlaces();
	}

	private static Intent search(Activity refine) {
		click(refine, R.id.searchbtn);
		Intent intent = next(refine);
		assertEquals("com.lorranix.android.lib.SearchResults", intent.getAction());
		// The view extra is always -1 here. The mode extra, checked by callers, differs with how
		// the location was entered: 0 after GPS, 2 for a typed address, 3 for a picked city.
		assertEquals(-1, intent.getIntExtra("view", 0));
		return intent;
	}

	@Test
	public void multiSelectSearchAtTheCurrentLocation() {
		Activity refine = fromMenu("Refine");
		assertEquals("Refine your search", text(refine, R.id.textTitle));
		assertEquals(VISIBLE, refine.findViewById(R.id.searchBar).getVisibility());
		ListView list = (ListView) refine.findViewById(R.id.refinelist);
		assertEquals(CHOICE_MODE_MULTIPLE, list.getChoiceMode());
		assertEquals("House", list.getAdapter().getItem(0).toString());
		list.setItemChecked(0, true);
		list.setItemChecked(2, true);
		// The address is primed with Nowhere so the final count of 10 shows whether the GPS choice
		// replaced it. StubServer keeps only listings whose address contains the given text.
		SearchProvider.getInstance().setAdvancedSearchParams("address", "Nowhere");
		click(refine, R.id.GPSLocator);
		assertEquals("Current Location", text(refine, R.id.addressField));
		assertEquals(0, search(refine).getIntExtra("mode", -1));
		assertEquals(10, found());
	}

	@Test
	public void singleSelectSearchAtATypedAddress() {
		Activity refine = fromMenu("Bedrooms");
		ListView list = (ListView) refine.findViewById(R.id.refinelist);
		assertEquals(CHOICE_MODE_SINGLE, list.getChoiceMode());
		// Bedrooms opens a single-choice list with its first item checked, and clicking position 2
		// moves the check.
		assertTrue(list.isItemChecked(0));
		list.performItemClick(null, 2, 2);
		type(refine, R.id.addressField, "Springfield");
		assertEquals(2, search(refine).getIntExtra("mode", -1));
		assertEquals(1, found());
	}

	@Test
	public void countryAndCitySearch() {
		Activity refine = fromMenu("Refine");
		((ListView) refine.findViewById(R.id.refinelist)).setItemChecked(1, true);
		SearchProvider.getInstance().setAdvancedSearchParams("address", "Nowhere");
		click(refine, R.id.countrySelect);
		// Four countries, with Canada at index 1. Picking it hides the voice button and, once
		// settle lets the cities load, opens a city dialog.
		assertEquals(4, shadowOf(dialog()).getAdapter().getCount());
		assertEquals("Canada", shadowOf(dialog()).getAdapter().getItem(1).toString());
		shadowOf(dialog()).clickOnItem(1);
		settle();
		assertEquals(GONE, refine.findViewById(R.id.voiceReco).getVisibility());
		assertEquals("Toronto", shadowOf(dialog()).getAdapter().getItem(0).toString());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Toronto", text(refine, R.id.addressField));
		assertEquals(3, search(refine).getIntExtra("mode", -1));
		assertEquals(1, found());
		// Picking country entry 0 again brings the voice button back and empties the address
		// field.
		click(refine, R.id.countrySelect);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals(VISIBLE, refine.findViewById(R.id.voiceReco).getVisibility());
		assertEquals("", text(refine, R.id.addressField));
	}

	@Test
	public void countryWhoseCitiesFailedToLoadSearchesNoCity() throws Exception {
		Activity refine = fromMenu("Refine");
		((ListView) refine.findViewById(R.id.refinelist)).setItemChecked(1, true);
		click(refine, R.id.countrySelect);
		shadowOf(dialog()).clickOnItem(1);
		settle();
		shadowOf(dialog()).clickOnItem(0);
		click(refine, R.id.countrySelect);
		// The server is down only for the second country's city request. The failure is therefore
		// in loading cities, and a typed city for that country is then refused with no intent.
		serverDown();
		shadowOf(dialog()).clickOnItem(2);
		settle();
		assertEquals(app.getString(R.string.problem_loading_cities), dialogMessage());
		press(BUTTON_POSITIVE);
		serverUp();
		type(refine, R.id.addressField, "London");
		click(refine, R.id.searchbtn);
		assertEquals(app.getString(R.string.no_cities_available), dialogMessage());
		assertNull(next(refine));
	}

	@Test
	public void voiceResultFillsTheFieldAndCloseFinishes() throws Exception {
		Activity refine = fromMenu("Refine");
		click(refine, R.id.voiceReco);
		Intent voice = next(refine);
		// Persister builds the Address that the voice screen would return under RETPARAM, and its
		// displayAddress becomes the field text.
		Address address = new Persister().read(Address.class, "<address><displayAddress>27 Mill Street</displayAddress></address>");
		shadowOf(refine).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra("RETPARAM", address));
		assertEquals("27 Mill Street", text(refine, R.id.addressField));
		click(refine, R.id.close);
		assertTrue(refine.isFinishing());
	}

	@Test
	public void searchWithNothingSelectedAsksForASelection() {
		Activity refine = fromMenu("Refine");
		click(refine, R.id.searchbtn);
		assertEquals("Select at least one Property type to perform a search", dialogMessage());
		assertNull(next(refine));
	}
}
