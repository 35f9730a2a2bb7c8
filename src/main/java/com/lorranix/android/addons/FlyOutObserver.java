/*
 * Drives the home screen's left drawer. buildMenuItems fills the drawer with one text row per menu
 * item; tapping a row closes the drawer and hands the item to
 * HomeActivity.onClickActionWithoutLog. The drawer is shown and hidden through its visibility,
 * which is also how onBackPressed decides whether to consume the press. The header and contact
 * form read the brand from the current session through SearchProvider.getHomeBrand.
 */
package com.lorranix.android.addons;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorranix.android.HomeActivity;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's fly-out drawer: its menu rows, opening and closing, and the contact link.
 */
public class FlyOutObserver {
	private final HomeActivity activity;
	private Location currentLocation;
	private final View drawer;

	public FlyOutObserver(HomeActivity activity, SearchProvider server, Location currentLocation) {
		this.activity = activity;
		this.currentLocation = currentLocation;
		// Looked up once, so the activity's layout must already be set when this is built.
		drawer = activity.findViewById(R.id.leftDrawerScreen);
	}

	public void buildMenuItems(List<MenuItem> menuItems) {
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.flyOutItems);
		// Clearing first makes a rebuild replace the rows instead of adding to them; a null list
		// leaves the drawer empty.
		rows.removeAllViews();
		if (menuItems == null)
			return;
		// Padding of 12 dp converted to pixels for this display.
		int pads = ProjectUtil.getPixels(12);
		for (final MenuItem menuItem : menuItems) {
			TextView row = new TextView(activity);
			row.setText(menuItem.getName());
			row.setPadding(pads, pads, pads, pads);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The drawer closes first, so it is hidden when the user comes back from the
					// opened screen.
					closeMenu(v);
					activity.onClickActionWithoutLog(menuItem, menuItem.getName());
				}
			});
			rows.addView(row);
		}
	}

	public void openMenu(View v) {
		drawer.setVisibility(View.VISIBLE);
	}

	public void closeMenu(View v) {
		drawer.setVisibility(View.GONE);
	}

	/** Closes an open drawer and consumes the press; otherwise leaves it to the activity. */
	public boolean onBackPressed() {
		if (drawer.getVisibility() == View.VISIBLE) {
			closeMenu(null);
			return true;
		}
		return false;
	}

	public void onContact(View v) {
		BrandingInformation brand = SearchProvider.getHomeBrand();
		Map<String, Object> extras = new HashMap<String, Object>();
		extras.put("origin", "Home");
		// Before a session there is no brand, so brandCode goes as null.
		extras.put("brandCode", brand != null ? brand.getBrinfoXmlObject().getName() : null);
		ProjectUtil.sendIntentWithFilters(activity, "ContactForm", extras, false);
	}

	public void updateFlyoutHeader() {
		BrandingInformation brand = SearchProvider.getHomeBrand();
		// Without a session brand the header keeps its layout look.
		if (brand != null) {
			TextView header = (TextView) activity.findViewById(R.id.flyOutHeader);
			header.setText(brand.getBrinfoXmlObject().getName());
			// Colours come from Color.parseColor, which throws IllegalArgumentException for a
			// colour string it cannot read.
			header.setBackgroundColor(brand.getHeaderColor());
			header.setTextColor(brand.getHeaderTextColor());
		}
	}

	public void setCurrentLocation(Location location) {
		currentLocation = location;
	}
}
