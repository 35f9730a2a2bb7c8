/*
 * Builds a branded home screen: it tints the layout, fills a header bar and a grid of menu icons
 * from the login response's main menu, and shows a pager of nearby listings that advances by
 * itself. continueBuildingUI must run first, because setupScreen sets the content view and creates
 * the flyOutObserver that the back, menu and contact handlers use. getNextPage runs a
 * SearchRunnable that fills the shared results field once a location is known, then hands it to
 * updateListings, which builds a HomeListingAdapter and starts a Timer that moves the pager.
 * Touching the pager, opening details or pausing cancels that timer.
 */
package com.lorranix.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.lorranix.android.addons.FlyOutObserver;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.model.AbstractPlace;
import com.lorranix.android.model.PlaceResults;
import com.lorranix.android.model.Property;
import com.lorranix.android.search.AdvancedSearch;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.BrandInfoImage;
import com.lorranix.android.xml.BrandingInfo;
import com.lorranix.android.xml.IconImage;
import com.lorranix.android.xml.Indicator;
import com.lorranix.android.xml.Indicators;
import com.lorranix.android.xml.Menu;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

public class HomeScreen10 extends HomeActivity {

	/**
	 * Rebuilt on every updateListings call; the scroll task reads its page count to wrap around.
	 */
	protected PagerAdapter adapter;
	
	int backgroundColor;
   	int textColor;
   	/**
   	 * Null means no search has run yet, and onResume and onGPSUpdate only start a fetch while it
   	 * is null. Later searches fill this same object with the next page.
   	 */
   	PlaceResults results= null;
	/**
	 * Created once and reused, so every fetch shares one runnable and its running state.
	 */
	SearchRunnable searchThread = null;
	/**
	 * Non-null only while auto-scroll is scheduled. setupScroll does nothing while it is set, so
	 * stopScroll must clear it before scrolling can restart.
	 */
	Timer scroll = null;
	private RefineSettings cities = null;
	private Spinner citySpinner;
	private ViewPager viewPager = null;
	CircleIndicator indicator =null;
	/**
	 * Shared AQuery that the adapter recycles onto each page view; it must exist before any page
	 * is instantiated.
	 */
	AQuery listAQ;
	/**
	 * Created in initBehaviours; the contact, menu and back handlers check it for null.
	 */
	FlyOutObserver flyOutObserver = null;

	
	@Override
    protected void continueBuildingUI()
    {
		listAQ = new AQuery(this);
		// The brand must be set here because setupScreen reads its colours right away.
		_brandConfig = SearchProvider.getHomeBrand();
		setupScreen();           
   }
    
    private void initBehaviours(){
    	flyOutObserver = new FlyOutObserver(this, _server, curentLocation);
    }

	@SuppressWarnings("deprecation")
	public void setupScreen() {
    	setContentView(R.layout.home_layout_10);
    	// Alpha 0x22 makes a faint tint of the brand background, shared by the screen area and the
    	// left drawer.
    	int adjustAlpha = ProjectUtil.adjustAlpha(_brandConfig.getBackgroundColor(), 0x22);
    	ProjectUtil.adjustAlpha(_brandConfig.getHeaderTextColor(), 0xDD);
    	findViewById(R.id.screenArea).setBackgroundColor(adjustAlpha);
		findViewById(R.id.leftDrawerScreen).setBackgroundColor(adjustAlpha);

    	addHeaderBar();   	
    	// Needs the server and current location, so it is created after the header but before the
    	// fly-out menu is built from it.
    	initBehaviours();
    	Response loginResponse = this._server.getLoginServerResp();
    	Menu mainMenu = null;
    	List<MenuItem> flyOutItemList = null;
    	List<MenuItem> mainMenuGridItemList = null;
    	// If there is no login response or menu, both lists stay null: the fly-out gets null and
    	// the home grid stays empty.
    	if(loginResponse != null)
    		mainMenu = loginResponse.getMainMenu().getMenu();
    	if(mainMenu != null)
    		flyOutItemList = mainMenu.getMenuItemsBySegment("2");
    	if(mainMenu != null)
    		mainMenuGridItemList = mainMenu.getMenuItemsBySegment("1");
    	flyOutObserver.buildMenuItems(flyOutItemList);    		
    	buildHomeScreenMenuItems(mainMenuGridItemList);
    }

    @Override
    public void onResume(){

    	super.onResume();
   		viewPager= (ViewPager)findViewById(R.id.propGallery);
   		indicator = (CircleIndicator) findViewById(R.id.pageIndicator);
    	// Three cases: no results yet starts a fetch; results with no places show the placeholder
    	// and hide the spinner; otherwise the pager is rebuilt, which also restarts the scrolling
    	// that onPause stopped.
    	if(results==null)
    		getNextPage();
    	else if(results.getTotalPlaces() < 1 ){
    		findViewById(R.id.background_image_view).setBackgroundResource(R.drawable.home_listings_placeholder);
    		findViewById(R.id.progressBar).setVisibility(View.GONE);
    	}else if (viewPager!=null){
    		updateListings(results);
    	}
    }

	@Override
	public void onBackPressed() {
		// The observer gets the back press first; the default back action runs only when it
		// reports it did not handle it.
		if(!flyOutObserver.onBackPressed())
			super.onBackPressed();
	}
    
	private void buildHomeScreenMenuItems(List<MenuItem> menuItems){
		View menuUI = null;
		ViewGroup menuRow = (ViewGroup)findViewById(R.id.menuItems);
		findViewById(R.id.menuItemsLayout).setBackgroundColor(_brandConfig.getBackgroundColor2());
		// Clearing the row first means repeated calls replace the icons instead of adding to them.
		menuRow.removeAllViews();
		if(menuItems != null){
			for (final MenuItem menuItem: menuItems) {
				menuUI = View.inflate(this, R.layout.home_menu_item_v3 , null);
				populateMenuItem(menuUI,menuItem);
				menuRow.addView(menuUI);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void populateMenuItem(View menuUI,final MenuItem menuData){
    	// INVISIBLE keeps the item's space in the row, so missing entries or icons leave an empty
    	// slot rather than shifting the grid.
    	if(menuData != null){
    		menuUI.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String menuLabel = menuData.getName();
					FlurryLogger.logFlurryEvent("01-Grid Menu", "Menu Items", menuLabel);
					CrashReporter.logCrashLyticsLog("Menu Icon:" + menuLabel + " pressed.");
					onClickActionWithoutLog(menuData,menuLabel);
					
				}
			});
	    	AQuery aq = new AQuery(menuUI);
			// Each icon is a square a quarter of the device width, for example 1080 / 4 = 270 px.
			// The same size is asked from the server.
			int length = ProjectUtil.DEVICE_WIDTH/4;

			menuUI.findViewById(R.id.menuImage).getLayoutParams().width = length;
    		menuUI.findViewById(R.id.menuImage).getLayoutParams().height = length;
			int pads = ProjectUtil.getPixels(10);
			menuUI.findViewById(R.id.menuImage).setPadding( pads, pads, pads, pads);
							
			String url = null;
			IconImage image = menuData.getIcon();
			if(image != null)
				url = image.getImageURL();
    		if(url !=null){
    			// The last-modified value changes the URL when the icon changes, so the memory and
    			// file caches enabled below see a new key. Appending with "&" requires the icon
    			// URL to already have a query string.
    			url+= "&height="+length+"&width="+length+"&t="+image.getLastModifed();
    		}
    		Log.i("Image Download", ""+url);
        	if(url != null){
    			aq.id(R.id.menuImage).progress(R.id.progressBarLayout).image( url, true, true);
    			menuUI.setVisibility(View.VISIBLE);
        	}else{
        		menuUI.setVisibility(View.INVISIBLE);
        	}
    	}else{
			menuUI.setVisibility(View.INVISIBLE);
    	}
	}


	public void onContact(View v) {
		if(flyOutObserver != null){
			flyOutObserver.onContact(v);
		}
	}

	/**
	 * The first move comes after initialdelay ms, then one every 3000 ms. The task runs on the
	 * Timer thread, so the pager change is posted to the UI thread.
	 */
	private void setupScroll(final int initialdelay) {
		CrashReporter.logCrashLyticsLog("Start scrolling images:");
    	TimerTask scrollTask = new TimerTask() {

    	    @Override
    	    public void run() {
    	    	
    	        runOnUiThread(new Runnable() {
    	            public void run() {
    	            	// advance one page, wrapping back to the first
	            		int count = adapter.getCount();
    	            	int current = viewPager.getCurrentItem();
    	            	// For example, with count 5 and current 4 it wraps to 0; otherwise it goes
    	            	// to current + 1.
    	            	viewPager.setCurrentItem(current+1>=count?0:current+1);
    	            }
    	        });
    	    }
    	};

    	// Only one timer is allowed; if one is already running, this new task is dropped.
    	if(scroll==null){
    		scroll = new Timer();
    		scroll.scheduleAtFixedRate(scrollTask, initialdelay, 3000);
    	}
	}

	private void stopScroll() {
		if(scroll!=null){
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// setupScroll makes a new one.
			scroll.cancel();
			scroll=null;
		}
	}

	public void closeMenu(View v) {
		if(flyOutObserver != null)
			flyOutObserver.closeMenu(v);
	}


	public void showDetails(View v) {
		if (viewPager!=null){
			// Stops scrolling first so the page cannot change between reading the position and
			// opening it.
			stopScroll();
			int pos = viewPager.getCurrentItem();
			handleItemSelect(pos);
		}

	}

	public void openMenu(View v) {
		if(flyOutObserver != null){
			flyOutObserver.openMenu(v);
		}
	}


	protected void handleItemSelect(final int position) {
		// Positions beyond the total place count are ignored.
		if (position<results.getTotalPlaces()){

			final AbstractPlace p = results.getPlace(position);
			CrashReporter.logCrashLyticsLog("Details : Selected Listing:" + p.getAddress());
			// Places that still need data are filled in the background with forwardFill, and
			// details open in doneLoading. Complete places open at once.
			if (p!=null && p.needsData()){

				SearchRunnable sr = new SearchRunnable(this, 1,"Retrieving information...") {

					@Override
					protected void doSearch(){
							p.forwardFill();
					}

					@Override
					protected void doneLoading(){
						showDetails(position,p);
					}
				};
				sr.go();
			} else if (p!=null){
				showDetails(position,p);
			}
		}
	}
	
	/**
	 * A Property caches the whole result set under "searchresults" and opens ResultDetail at that
	 * position. Any other place caches only itself under "locationlist" and opens
	 * AdvancedUIPropertyList. The "chacheParam" extra tells the target which key to read.
	 */
	public void showDetails(int position, AbstractPlace p) {
		FlurryLogger.logFlurryEvent("01- Dynamic Interactive Window", "Selected", "Details");
		if (p instanceof Property){
			DataDictionary.getInstance().putData("searchresults", results);
			Map<String,Object> extras = new HashMap<String, Object>();
    		extras.put("searchpos", position);
    		extras.put("chacheParam", "searchresults");
			ProjectUtil.sendIntentWithFilters(this, "ResultDetail", extras, false);
		} else {
			DataDictionary.getInstance().putData("locationlist", p);
			Map<String,Object> extras = new HashMap<String, Object>();
    		extras.put("searchpos", position);
    		extras.put("chacheParam", "locationlist");
			ProjectUtil.sendIntentWithFilters(this, "AdvancedUIPropertyList", extras, false);
		}
	}
	
	
	@Override
	protected void addHeaderBar() {
		ViewGroup hdr = (ViewGroup)findViewById(R.id.homeHeader);
		setHeaderImage(hdr);

		hdr.findViewById(R.id.searchIcon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search icon clears retained advanced-search values and sends the package
				// name plus a screen template category. The template is "0" when the app config
				// has no value.
				AdvancedSearch.cleanRetainedValues();
				List<String> categoryList = new ArrayList<String>();
				categoryList.add(getPackageName());
				String value = ProjectUtil.APP_CONFIG.getValue("ADVANCED_SEARCH_SCREEN_TEMPLATE");
				if(value == null)
					value = "0";
				categoryList.add(value);
				ProjectUtil.sendIntentWithFiltersAndCategory(HomeScreen10.this,"AdvancedSearch",null,null,categoryList,false);
			}
		});

		// A tap anywhere on the header goes to onContact.
		hdr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onContact(v);
			}
		});
	}
	
	protected void setHeaderImage(ViewGroup hdr) {
		if(hdr != null){
			BrandingInformation brandConfig = null;
			// The brand carried by the results is used only when the signature app id is 1 and
			// results exist; otherwise the screen's own brand applies.
			if(ProjectUtil.getSignatureAppId(null) == 1){
				if(results != null)
					brandConfig = results.getBrand();				
			}
			if(brandConfig == null)
				brandConfig = this._brandConfig;
			if(brandConfig != null){
				hdr.setBackgroundColor(brandConfig.getHeaderColor());
				// A light header gets dark menu and search icons, and a dark header gets light
				// ones.
				if(!ProjectUtil.isDarkColor(brandConfig.getHeaderColor())){
					((ImageView)findViewById(R.id.menu_open)).setImageResource(R.drawable.draw_indicator_v2_dark);
					((ImageView)findViewById(R.id.searchIcon)).setImageResource(R.drawable.search_mirror);
				}else{
					((ImageView)findViewById(R.id.menu_open)).setImageResource(R.drawable.draw_indicator_v2_light);
					((ImageView)findViewById(R.id.searchIcon)).setImageResource(R.drawable.search_mirror_white);
				}
				AQuery headerQuery = new AQuery(hdr);
				Bitmap bmp = brandConfig.getHeaderImage();
				String s = null;
	
				BrandingInfo brinfo = brandConfig.getBrinfoXmlObject();
				BrandInfoImage brImage = null;
				if(brinfo != null)
					brImage = brinfo.getMasterImage();
				if(brImage == null && brinfo!=null)
					brImage = brinfo.getImage();
				// A bitmap already held by the brand wins. Otherwise the master image is used,
				// falling back to the plain image, with a timestamp added to the URL.
				// R.drawable.login_header is the fallback while loading or on failure.
				if(bmp!=null){
					headerQuery.id(R.id.headerimage).image(bmp);
				} else { 
					if(brImage != null)
						s = brImage.getImageURLWithHeightAndWidth()+"&timestamp="+brImage.getLastModifed();
					if(s!=null){
						Log.i("URL", s);
						headerQuery.id(R.id.headerimage).image(s, true, true, 0, R.drawable.login_header);
					}
				}
			}
		}
	}

	private void getNextPage() {
	   
		if (searchThread==null){
	   
			// Created only on the first call; later calls reuse it.
			searchThread = new SearchRunnable(this, 2,"",false) {
				
				@Override
				protected void doneLoading() {
					
					if(flyOutObserver != null)
						flyOutObserver.updateFlyoutHeader();
					
					// On success the pager is filled. On error or zero places the spinner and
					// gallery are hidden.
					if (results!=null && !results.isError() && results.getTotalPlaces()>0){
						
						updateListings(results);

					} else {
						findViewById(R.id.progressBar).setVisibility(View.GONE);
						findViewById(R.id.propGallery).setVisibility(View.INVISIBLE);
					}
				}

				@Override
				protected void doSearch() {
					
					// Falls back to the last known GPS fix. Without any location no search runs
					// and results stays null, so a later onGPSUpdate tries again.
					if(curentLocation == null && gpsManager !=null)
						curentLocation = gpsManager.getBestLastKnownLocation(HomeScreen10.this);
					
					if(curentLocation != null){
						int page = 0;
						// The first run creates the results at page 0; later runs ask for the
						// current page + 1 into the same object.
						if (results==null){
							results = new PlaceResults();
						}else{
							page = results.getCurrentPage() + 1;
						}
						_server.search(16, page, results,resultsPerPage);
					}
				}
			};
		}
		
		// Stops a second start while a search is still running.
		if (searchThread!=null && !searchThread.isRunning()){ 	
			searchThread.go();
		}
		
	}
	
	private void updateListings(PlaceResults results) {

		if(viewPager==null)
			viewPager = (ViewPager)findViewById(R.id.propGallery);
		if (indicator==null)
			indicator = (CircleIndicator) findViewById(R.id.pageIndicator);
		// Keeps the current position so a rebuild, such as on resume, does not jump back to the
		// first page.
		int currentPos = viewPager.getCurrentItem();
		adapter = new HomeListingAdapter(this, results);
		findViewById(R.id.progressBar).setVisibility(View.GONE);

		viewPager.setVisibility(View.VISIBLE);
		findViewById(R.id.propGalleryLayout).setBackgroundResource(android.R.color.transparent);
		
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		
		viewPager.invalidate();
		if (currentPos>0){
			viewPager.setCurrentItem(currentPos);
		}
		addHeaderBar();
		// A 5000 ms first delay gives the user time to see the first page before it moves.
		setupScroll(5000);
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				stopScroll();
				// Returning false lets the pager still handle the swipe. The touch only stops
				// auto-scroll until the next updateListings.
				return false;
			}
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the timer so it does not keep posting page changes while the screen is in the
		// background.
		stopScroll();
	}
	
	@Override
	public void onGPSUpdate(Location location) {
		super.onGPSUpdate(location);
		if(flyOutObserver !=null)
			flyOutObserver.setCurrentLocation(location);
		// The first location fix starts a fetch if none has produced results yet.
		if(results == null)
			getNextPage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Each page is a freshly inflated view, and that view is also the key object, which is why
	 * isViewFromObject compares by identity.
	 */
	class HomeListingAdapter extends PagerAdapter {

		private Activity _activity;
		private LayoutInflater inflater;
		private PlaceResults results;

		public HomeListingAdapter(Activity activity, PlaceResults r) {
			this._activity = activity;
			results = r;
		}

		@Override
		public int getCount() {
			// Counts the places loaded so far (placeCount), not getTotalPlaces, so only loaded
			// places get pages.
			return results!=null?results.placeCount():0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			inflater = (LayoutInflater) _activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View viewLayout = inflater.inflate(R.layout.home_location_item_v6, container,
					false);
			AbstractPlace ap = results.getPlace(position);
			// Asks for a thumbnail half the device width at quality 0.5, for example &width=540 on
			// a 1080 px screen.
			String baseURL = ap.getThumbnailUrl() +"&width="+(ProjectUtil.DEVICE_WIDTH/2)+"&quality=0.5";
			
			AQuery aq = listAQ.recycle(viewLayout);
			Log.i("Image Download", baseURL);
			TextView street = (TextView) viewLayout.findViewById(R.id.street);
			TextView cityState = (TextView) viewLayout.findViewById(R.id.cityState);
			TextView price = (TextView) viewLayout.findViewById(R.id.price);
			TextView listingProviderIndicator = (TextView) viewLayout.findViewById(R.id.listingProviderIndicator);
			if(listingProviderIndicator != null)
				listingProviderIndicator.setVisibility(View.GONE);
			Indicators indicators = ap.getShortIndicators();
			Collection<Indicator> listIndicators = null;
			if(indicators != null)
				listIndicators = indicators.getIndicators();
			if(listIndicators != null && listIndicators.size()>0){
				for (Indicator indicator : listIndicators) {
					String indType = indicator.getType();
					// Only "WLL" indicators fill the provider label; if there are several, the
					// last one's message is shown.
					if("WLL".equalsIgnoreCase(indType)){
						if(listingProviderIndicator != null){
							listingProviderIndicator.setText(indicator.getMessage());
							listingProviderIndicator.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			street.setText(ap.getStreet());
			cityState.setText((ap.getCity())+", "+(ap.getState()));
			price.setText(ap.getPrice());
			aq.id(R.id.ResultThumbnail).progress(R.id.progressBarLayout).image(baseURL, true, true,
							0, R.drawable.no_photo,
							new BitmapAjaxCallback() {
						@Override
							public void callback(String url, ImageView imageView, Bitmap bm, AjaxStatus status) {
							// The bitmap is set only when the download returns HTTP 200.
							if (status.getCode()==200)
								imageView.setImageBitmap(bm);
							}
							}); 
			container.addView(viewLayout);

			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires the root of the page layout to be a RelativeLayout.
			container.removeView((RelativeLayout) object);
		}
	}
}
