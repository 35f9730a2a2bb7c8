/*
 * Checks the home screen against a session on the stub server. It covers the listing gallery and
 * its dots, the header colour and icons, and taps on a listing, a grid item, a fly-out row, the
 * search icon and the header. It also checks that the search waits for a location and that an
 * empty result shows the placeholder. Each test starts from its own device and session through
 * AppHost, and the expected strings and counts are the fixed values that server returns.
 */
package com.lorranix.android;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.xml.MenuItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import me.relex.circleindicator.CircleIndicator;

public class HomeScreenTest extends AppHost {

	/**
	 * Searches inside any view, such as one gallery page, where AppHost.text searches a whole
	 * activity.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's shadow reports which resource the drawable was inflated from, so a test can
	 * tell which icon variant was set.
	 */
	private static int resourceOf(View view, int id) {
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listingsAndTheBrandShow() {
		giveLocation();
		final HomeScreen10 home = home();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.propGallery);
		// Ten listings fill the pager, and the page indicator makes one dot for each.
		assertEquals(10, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		assertEquals("12 Oak Street", text(page, R.id.street));
		assertEquals("Springfield, IL", text(page, R.id.cityState));
		assertEquals("$245,000", text(page, R.id.price));
		assertEquals("Listed by Lakeside Realty", text(page, R.id.listingProviderIndicator));
		// The default session's brand gives a white header with the dark menu indicator;
		// BrandingTest checks that a dark agent header gets the light one.
		assertEquals(Color.WHITE, ((ColorDrawable) home.findViewById(R.id.homeHeader).getBackground()).getColor());
		assertEquals(R.drawable.draw_indicator_v2_dark, resourceOf(home.getWindow().getDecorView(), R.id.menu_open));
		assertEquals(R.drawable.search_mirror, resourceOf(home.getWindow().getDecorView(), R.id.searchIcon));
		final CircleIndicator dots = (CircleIndicator) home.findViewById(R.id.pageIndicator);
		assertEquals(10, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		// Nothing in the test turns the page, so reaching item 1 shows the gallery advanced by
		// itself. The header bitmap is awaited in the same condition.
		await(new Callable<Boolean>() {
			public Boolean call() {
				ImageView header = (ImageView) home.findViewById(R.id.headerimage);
				return header.getDrawable() instanceof BitmapDrawable && pager.getCurrentItem() == 1;
			}
		});
		assertEquals(480, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.headerimage)).getDrawable()).getBitmap().getWidth());
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
	}

	@Test
	public void tappedListingIsFilledInAndHandedOn() {
		giveLocation();
		HomeScreen10 home = home();
		((ViewPager) home.findViewById(R.id.propGallery)).getChildAt(0).performClick();
		// settle lets any search started by the tap end before the intent is read.
		settle();
		Intent intent = next(home);
		assertEquals("com.lorranix.android.lib.ResultDetail", intent.getAction());
		// The intent carries only the position and the DataDictionary key, misspelt chacheParam.
		// The listing itself is read from DataDictionary under searchresults, and its first place
		// must already hold the description.
		assertEquals(0, intent.getIntExtra("searchpos", -1));
		assertEquals("searchresults", intent.getStringExtra("chacheParam"));
		PlaceResults results = (PlaceResults) DataDictionary.getInstance().get("searchresults");
		assertTrue(results.getPlace(0).getDescription().startsWith("Three bedroom house"));
	}

	@Test
	public void gridItemOpensItsScreenWithTheItem() {
		HomeScreen10 home = home();
		ViewGroup grid = (ViewGroup) home.findViewById(R.id.menuItems);
		// Five grid items; the second, Sign In, arrives whole as the Serializable data extra.
		assertEquals(5, grid.getChildCount());
		grid.getChildAt(1).performClick();
		Intent intent = next(home);
		assertEquals("com.lorranix.android.lib.AppLogin", intent.getAction());
		assertEquals("Sign In", ((MenuItem) intent.getSerializableExtra("data")).getName());
	}

	@Test
	public void flyOutOpensClosesOnBackAndOpensItsRows() {
		giveLocation();
		HomeScreen10 home = home();
		View drawer = home.findViewById(R.id.leftDrawerScreen);
		// The brand name is already on the fly-out header before the drawer is opened.
		assertEquals("Lorranix Realty", text(home, R.id.flyOutHeader));
		home.findViewById(R.id.menu_open).performClick();
		assertEquals(VISIBLE, drawer.getVisibility());
		// With the drawer open, back only hides it; a second back with the drawer closed finishes
		// the activity.
		home.onBackPressed();
		assertEquals(GONE, drawer.getVisibility());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.flyOutItems);
		// Six fly-out rows; the second one starts the AppLoginT3 action.
		assertEquals(6, rows.getChildCount());
		rows.getChildAt(1).performClick();
		assertEquals("com.lorranix.android.lib.AppLoginT3", next(home).getAction());
	}

	@Test
	public void searchIconClearsTheParametersAndOpensAdvancedSearch() {
		HomeScreen10 home = home();
		// A parameter set before the tap must be gone after it: the search run afterwards returns
		// all 18 places, where address Nowhere finds none. The results are read right after
		// search, so the call fills them before it returns.
		SearchProvider.getInstance().setAdvancedSearchParams("address", "Nowhere");
		home.findViewById(R.id.searchIcon).performClick();
		Intent intent = next(home);
		assertEquals("com.lorranix.android.lib.AdvancedSearch", intent.getAction());
		assertEquals(new HashSet<String>(Arrays.asList("com.lorranix.android.lib", "2")), intent.getCategories());
		PlaceResults results = new PlaceResults();
		SearchProvider.getInstance().search(16, 0, results, 1);
		assertEquals(18, results.getTotalPlaces());
	}

	@Test
	public void headerTapOpensTheContactForm() {
		HomeScreen10 home = home();
		home.findViewById(R.id.homeHeader).performClick();
		Intent intent = next(home);
		assertEquals("com.lorranix.android.lib.ContactForm", intent.getAction());
		assertEquals("Home", intent.getStringExtra("origin"));
		// brandCode carries the brand's name, the same text the fly-out header shows.
		assertEquals("Lorranix Realty", intent.getStringExtra("brandCode"));
	}

	@Test
	public void searchWaitsForALocation() {
		// GPS is on but has no fix, so the home screen must hold back its search: no adapter and
		// an invisible gallery. simulateLocation then delivers a fix to listeners, and settle lets
		// the search finish.
		LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		HomeScreen10 home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.propGallery);
		assertNull(pager.getAdapter());
		assertEquals(INVISIBLE, pager.getVisibility());
		shadowOf(manager).simulateLocation(here());
		settle();
		assertEquals(10, pager.getAdapter().getCount());
		assertEquals(VISIBLE, pager.getVisibility());
	}

	@Test
	public void emptyResultHidesTheGalleryAndResumeShowsThePlaceholder() {
		giveLocation();
		Intent intent = session();
		// The parameter is set between session and building HomeScreen10, so the screen's first
		// search already uses address Nowhere and finds nothing. The screen is built by hand to
		// keep its controller for pause and resume.
		SearchProvider.getInstance().setAdvancedSearchParams("address", "Nowhere");
		ActivityController<HomeScreen10> controller = Robolectric.buildActivity(HomeScreen10.class, intent).setup();
		settle();
		HomeScreen10 home = controller.get();
		assertEquals(INVISIBLE, home.findViewById(R.id.propGallery).getVisibility());
		// After a pause and a resume, the background view holds the placeholder drawable from
		// resources.
		controller.pause().resume();
		View background = home.findViewById(R.id.background_image_view);
		assertNotNull(background.getBackground());
		assertEquals(R.drawable.home_listings_placeholder, shadowOf(background.getBackground()).getCreatedFromResId());
	}
}
