/*
 * Shows a popup that narrows a search before results open. onCreate reads a MenuItem from the
 * intent extra "data" and builds a title, an optional location bar and one single- or multi-choice
 * list from its refine settings. searchClick writes the chosen list values, address, country and
 * city into the shared SearchProvider's advanced search params and calls
 * ProjectUtil.callSearchResults with mode 0, 2 or 3. In international apps the flag button loads
 * country options, shows a country dialog and, for a country other than US, loads cities into a
 * second dialog whose pick is stored as the address field's tag. searchClick reads countryCode and
 * that tag to choose between the US path and the country-city path.
 */
package com.lorranix.android.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorranix.android.AppActivity;
import com.lorranix.android.CrashReporter;
import com.lorranix.android.data.BrandingInformation;
import com.lorranix.android.data.RefineOption;
import com.lorranix.android.data.RefineSettings;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.Address;
import com.lorranix.android.xml.MenuItem;
import com.lorranix.android.xml.RefineOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PopupRefineActivity extends AppActivity {
	/**
	 * Request code that onActivityResult matches to recognise the result from the voice
	 * recognition screen.
	 */
	private static final int VOICE_RECO_REQUEST_CODE = 0;
	/**
	 * Singleton holding the advanced search params; set only when the app is not flagged killed,
	 * and written by searchClick and the country dialog.
	 */
	private SearchProvider _server;
	private BrandingInformation brandConfig;
	/**
	 * Branding button color, or the app header color when there is no home brand.
	 */
	private int overlayColor;
	private int highLitedColor;
	private MenuItem mi;
	/**
	 * Country options, fetched once by onCountryClick; once non-null, later taps on the flag skip
	 * the fetch and reuse them.
	 */
	private RefineSettings refineSettings = null;
	/**
	 * Code picked in the country dialog; null until a pick, and searchClick treats null the same
	 * as "US".
	 */
	protected String countryCode;
	/**
	 * City options for the current country; callCityList refetches them when called with changed
	 * true.
	 */
	private RefineSettings cities = null;
	/**
	 * Default results view from preferences, passed to every callSearchResults call; -1 until the
	 * first resume reads it.
	 */
	private int defaultView = -1;
	/**
	 * Static, so every instance of this activity shares one list; setupCountrySelection replaces
	 * it on each call.
	 */
	private static List<DataHolder> countryList = null;
	/**
	 * Localized current-location label; the GPS button writes it into the field, and searchClick
	 * compares against it case-insensitively to drop the address param.
	 */
	private String CURRENT_LOCATION = null;
	private Resources resources;
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		CrashReporter.Log("LOW MEMORY CALLED");
	}
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
		// Keeps the same analytics session when the app returns within 1800000 ms, which is 30
		// minutes.
		FlurryAgent.setContinueSessionMillis(1800000L);
	} 
	
	public void onResume() {
		// Reread on each resume, so a default-view preference changed on another screen applies to
		// the next search from here.
		defaultView = ProjectUtil.readPrefIntParam(this, "default_view_new");
		super.onResume();
	}


	public void onPause() {
		super.onPause();
	}


	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}


	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		CURRENT_LOCATION = getString(R.string.current_location);
		// When the app is flagged killed, nothing below runs: no content view is set and _server
		// stays null.
		if (!ProjectUtil.isAppKilled(this))  {
			_server = SearchProvider.getInstance();
			brandConfig = SearchProvider.getHomeBrand();
			overlayColor = brandConfig != null ? brandConfig.getButtonsColor() : getResources().getColor(R.color.app_header_background);
			// Color.parseColor throws IllegalArgumentException if the brand's highlighted color
			// string is malformed.
			highLitedColor = brandConfig != null ? Color.parseColor(brandConfig.getBrinfoXmlObject().getHighlightedColor()) : getResources().getColor(R.color.app_text_color);
			setContentView(R.layout.menu_refine_src);
			Button close = (Button) findViewById(R.id.close);
			Button search= (Button) findViewById(R.id.searchbtn);
			if(brandConfig!=null){
				findViewById(R.id.selectionHeader).setBackgroundColor(brandConfig.getButtonsColor());
				close.setBackgroundColor(brandConfig.getButtonsColor());
				close.setTextColor(brandConfig.getButtonsTextColor());
				search.setBackgroundColor(brandConfig.getButtonsColor());
				search.setTextColor(brandConfig.getButtonsTextColor());
				((TextView)findViewById(R.id.textTitle)).setTextColor(brandConfig.getTextColor2());
			}
			// Precondition: the starting intent carries a serializable MenuItem under "data"; the
			// next line dereferences it without a null check.
			mi=(MenuItem) getIntent().getSerializableExtra("data");
			com.lorranix.android.xml.RefineSettings rs=mi.getRefineSettings();
			// Must come after setContentView, because buildscreen looks up views in this layout.
			buildscreen(rs);
			EditText textInput = (EditText) findViewById(R.id.addressField);
			textInput.setTextColor(Color.BLACK);
			textInput.setHintTextColor(Color.GRAY);
			textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Searches on a hardware Enter key (event is non-null then) or the keyboard's
					// search action; returning false lets default handling run as well.
					if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||(actionId==EditorInfo.IME_ACTION_SEARCH) ) {
						searchClick(null);
					}
					return false;
				}});
			// Only sets the flag's visibility; buildscreen attaches its click listener, and only
			// when a LOCATION option exists.
			boolean isInternational = Boolean.parseBoolean(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"));
			View internationalFlag = findViewById(R.id.countrySelect);
			if (isInternational) {
				internationalFlag.setVisibility(View.VISIBLE);
			} else {
				internationalFlag.setVisibility(View.GONE);
			}
		}
		}
		
	/**
	 * Builds the screen from the refine options:
	 * LOCATION shows the search bar, MULTI-SELECT and SINGLE-SELECT
	 * fill the list in the matching choice mode.
	 */
	
	private void buildscreen(com.lorranix.android.xml.RefineSettings rs){
		
		((TextView)findViewById(R.id.textTitle)).setText(rs.getTitle());
		// Hidden first, so the bar shows only if some option has input type LOCATION; searchClick
		// reads this visibility to decide whether to use the typed address.
		findViewById(R.id.searchBar).setVisibility(View.GONE);
		// Every list option writes to the same refinelist and selectionHeader, so if several are
		// given, the last one processed is the one shown.
		for(RefineOptions ro : rs.getRefineOptions()){
			if("LOCATION".equalsIgnoreCase(ro.getInputType())){
				findViewById(R.id.searchBar).setVisibility(View.VISIBLE);
				findViewById(R.id.GPSLocator).setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						PopupRefineActivity.this.onClick(v);
				        
					}});
				//only international apps let the country button open the country picker
				if (Boolean.parseBoolean(ProjectUtil.APP_CONFIG.getValue("INTERNATIONAL_APP"))) {
					findViewById(R.id.countrySelect).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							onCountryClick(v);
						}
					});
				}
			}
			else if("MULTI-SELECT".equalsIgnoreCase(ro.getInputType())){
				((TextView)findViewById(R.id.selectionHeader)).setText(ro.getLabel());
				ListView lv=(ListView)findViewById(R.id.refinelist);
				// The option name stored as the list's tag is read back by searchClick as the
				// server parameter name for the selected values.
				lv.setTag(ro.getName());
				lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				lv.setCacheColorHint(android.graphics.Color.TRANSPARENT);
				RefineAdapter ra = new RefineAdapter(this, ro,android.R.layout.simple_list_item_multiple_choice);
				lv.setAdapter(ra);
			}
			else if("SINGLE-SELECT".equalsIgnoreCase(ro.getInputType())){
				((TextView)findViewById(R.id.selectionHeader)).setText(ro.getLabel());
				final ListView lv=(ListView)findViewById(R.id.refinelist);
				lv.setTag(ro.getName());
				lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lv.setCacheColorHint(android.graphics.Color.TRANSPARENT);
				final RefineAdapter ra = new RefineAdapter(this, ro,android.R.layout.simple_list_item_single_choice);
				// Index 0 is preselected in both the adapter and the list's check state, so
				// getSelectedValues returns the first option's value unless the user taps another.
				ra.setSelectedIndex(0);
				lv.setAdapter(ra);
				lv.setItemChecked(0, true);
				
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> av, View view, int position, long id) {
						// In single mode getSelectedValues reads this adapter index, not the
						// ListView's checked position, so every tap must update it.
						ra.setSelectedIndex(position);
						
					}});
			}
		}
	}
	
	 /**
	  * The first tap fetches country options through a SearchRunnable whose doneLoading then opens
	  * the dialog; later taps open it straight from the cached refineSettings.
	  */
	 private void onCountryClick(View v) {
        SearchRunnable sr = new SearchRunnable(this, 1, getString(R.string.loading_countries)) {
            protected void doSearch() {
                
                if (refineSettings == null) {
                    refineSettings = _server.getAdvancedSettingsWithoutParams();
                }
                
            }


            protected void doneLoading() {
                setupCountrySelection();
            }
        };
        if (refineSettings == null) {
            sr.go();
        } else {
        	setupCountrySelection();
        }
		
	}
	 
	  /**
	   * Turns the COUNTRY option map into DataHolders with the map key as value (the code) and the
	   * map value as displayed name; does nothing if the settings or that option are missing.
	   */
	  private void setupCountrySelection() {
	        resources = getResources();
	        
	        if (refineSettings != null) {
	            RefineOption optn = refineSettings.getRefineOption("COUNTRY");
	            if (optn != null) {
	                Map<String,String> countries = optn.getMap();
	                countryList = new ArrayList<DataHolder>();
	                for (Map.Entry<String, String> ent : countries.entrySet()) {
	                    String countryCode = ent.getKey();
	                    String countryName = ent.getValue();
	                    
	                    DataHolder country = new DataHolder(countryCode,countryName);
	                     countryList.add(country);
	                    
	                }
	                
	                // The dialog gets an array copy of countryList built from the same entries,
	                // which is what keeps dialog positions aligned with countryList.
	                DataHolder[] list = new DataHolder[countryList.size()];
	                countryList.toArray(list);
	                displayCountrySelection(getString(R.string.select_country), list);
	            }
	        }
	    }
	  
	 
	  public void displayCountrySelection(String title, final DataHolder[] views) {
	        // Not cancelable, so back and outside taps do not close it; only the cancel button or
	        // a pick does.
	        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
	        builder.setTitle(title);
	        builder.setInverseBackgroundForced(true);

	        builder.setNegativeButton(R.string.cancel_str, null);
	        
	        ArrayAdapter adapter = new ArrayAdapter<DataHolder>(this,
	                android.R.layout.select_dialog_item, android.R.id.text1, views) {
	                @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	               
	                    View v = super.getView(position, convertView, parent);
	                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
	                    tv.setText(views[position].getName());
	                    // Flag asset name is the country code plus ".png", lowercased before
	                    // lookup, so code "FR" loads flags/fr.png.
	                    String flagFile = views[position].getValue()+".png";

	                    Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
	                        if (bmp != null) {
	                             Drawable d = new BitmapDrawable(getResources(),bmp);
	                             // setCompoundDrawables draws nothing unless the drawable has
	                             // bounds, so they are set to the 60 by 60 size from
	                             // ProjectUtil.getPixels.
	                             d.setBounds(0,0,ProjectUtil.getPixels(60), ProjectUtil.getPixels(60));
	                             tv.setCompoundDrawables(d, null, null, null);
	                      }
	        
	                    final float scale = resources.getDisplayMetrics().density;

	                    // Converts 25 dp to pixels with rounding: at density 2.0, 25 * 2 + 0.5 =
	                    // 50.5, which truncates to 50 px.
	                    int padding = (int) (25 * scale + 0.5f);
	                    tv.setCompoundDrawablePadding(padding);
	                    return v;
	                }
	            };

	        builder.setAdapter(adapter, 
	                new DialogInterface.OnClickListener() {
	                    public void onClick( DialogInterface dialog, int which) {
	                        // Index into countryList with the dialog's position. This lines up
	                        // only because the list and the dialog's array are filled from the
	                        // same map pass in setupCountrySelection, so position n is the same
	                        // country in both.
	                        DataHolder country = countryList.get(which);
	                        
	                        // countryCode remains set for the life of this activity and decides
	                        // which branch searchClick takes.
	                        countryCode = country.getValue();
	                        _server.clearAdvancedSearchParams(); // clear stuff from last time
	                        _server.setAdvancedSearchParams("country",countryCode);
	                        ImageView iv = (ImageView) findViewById(R.id.countrySelect);
	                        String flagFile = views[which].getValue()+".png";
	                        Bitmap bmp = getBitmapFromAsset(flagFile.toLowerCase());
	                        if (bmp != null) {
	                            bmp = Bitmap.createScaledBitmap(bmp,ProjectUtil.getPixels(60),ProjectUtil.getPixels(60),true);                 
	                            iv.setImageBitmap(bmp);
	                        }
	                        dialog.dismiss();
	                        EditText tv = (EditText) findViewById(R.id.addressField);
	                        // Clearing the tag drops any city chosen for an earlier country, so
	                        // the non-US search needs a fresh city from the city dialog.
	                        tv.setTag(null);
	                        View voiceReco = findViewById(R.id.voiceReco);
	                        // Any non-US code fetches its cities and hides voice entry; US, with
	                        // no city step, shows voice entry again and empties the field.
	                        if (countryCode != null && !"US".equals(countryCode)) {
	                           callCityList(true);
	                           voiceReco.setVisibility(View.GONE);
	                        } else {
	                            voiceReco.setVisibility(View.VISIBLE);
	                            tv.setText("");
	                        }
	                    }
	                });
	        AlertDialog alert = builder.create();
	        alert.show();

	    }
	    /**
	     * With changed true the cities are refetched even if cached; the country dialog passes
	     * true, so each country pick loads its own list.
	     */
	    private void callCityList(final boolean changed) {
	        SearchRunnable sr = new SearchRunnable(this, 1, getString(R.string.loading_cities)) {

	            protected void doneLoading() {

	                    if (cities != null) {
	                        prepareCitySelection(cities);
	                    } else {
	                        // A null result after loading means the fetch produced no settings, so
	                        // an error alert is shown instead of a dialog.
	                        ProjectUtil.doAlertDialog(getString(R.string.problem_loading_cities), PopupRefineActivity.this, false);
	                    }
	            }


	            protected void doSearch() {
	                if (changed || cities == null) {
	                    cities = _server.getAdvancedSettings();
	                }
	            }
	        };
	        sr.go();
	    }

	    /**
	     * The DataHolder constructor takes value then name, so here the map value becomes the city
	     * code and the map key the displayed name, the reverse of the country map.
	     */
	    private void prepareCitySelection(RefineSettings cities) {
	        RefineOption cityOptions;
	        if (cities != null) {
	            cityOptions = cities.getRefineOption("CITY");
	        } else {
	            cityOptions = null;
	        }
	        Map<String, String> citiesMap = null;
	        if (cityOptions != null) {
	            citiesMap = cityOptions.getMap();
	        }
	        int size = 0;
	        if (citiesMap != null) {
	            size = citiesMap.keySet().size();
	        }
	        // A missing or empty city map shows the "no cities available" alert rather than an
	        // empty dialog.
	        if (citiesMap == null || citiesMap.keySet().size() < 1) {
	            ProjectUtil.doAlertDialog(getString(R.string.no_cities_available), this, false);
	        } else {
	            DataHolder[] data = new DataHolder[size];
	            int i = 0;
	            for (Map.Entry<String, String> ent : citiesMap.entrySet()) {
	                // Filled in the map's iteration order, which is also the order the dialog
	                // lists them.
	                data[i++] = new DataHolder(ent.getValue(), ent.getKey());
	            }
	            displayCitySelection(getString(R.string.select_city), data);
	        }
	    }
	    	public void displayCitySelection(String title, final DataHolder[] views) {
	            AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
	            builder.setTitle(title);
	            builder.setInverseBackgroundForced(true);
	            final ArrayAdapter adapter = new ArrayAdapter<DataHolder>(this,
	                    android.R.layout.select_dialog_item, android.R.id.text1,views) {
	                @Override
	                public View getView(int position, View convertView, ViewGroup parent) {
	                    View v =  super.getView(position, convertView, parent);
	                    TextView tv = (TextView) v.findViewById(android.R.id.text1);
	                    tv.setText(views[position].getName());
	                    // One line with an ellipsis at the end, so long city names stay on a
	                    // single row.
	                    tv.setSingleLine();
	                    tv.setEllipsize(TextUtils.TruncateAt.END);
	                    return v;
	                }
	            };

	            builder.setNegativeButton( R.string.cancel_str,
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            dialog.cancel();
	                            TextView tv = (TextView) findViewById(R.id.addressField);
	                            // Cancelling the city dialog still picks the first city and stores
	                            // it as the field's tag, so the non-US branch of searchClick
	                            // finds a DataHolder there once this dialog has shown.
	                            DataHolder dh = (DataHolder) adapter.getItem(0);
	                            tv.setText(dh.getName());
	                            tv.setTag(dh);
	                        }
	                    });

	            
	            // A pick puts the city name in the field and the holder in the tag; searchClick
	            // later sends the holder's value as the city code.
	            builder.setAdapter(adapter, 
	                    new DialogInterface.OnClickListener() {
	                        public void onClick( DialogInterface dialog, int which) {
	                            dialog.dismiss();
	                            TextView tv = (TextView) findViewById(R.id.addressField);
	                            DataHolder dh = (DataHolder) adapter.getItem(which);
	                            tv.setText(dh.getName());
	                            tv.setTag(dh);
	                        }
	                    });
	            AlertDialog alert = builder.create();
	            alert.show();
	            
	        }
	
	
	 /**
	  * Decodes assets/flags/<strName>; returns null if the file is missing (the IOException is
	  * caught and logged) or cannot be decoded, and both callers then skip the image.
	  */
	 private Bitmap getBitmapFromAsset(String strName)
	    {
	        
	        AssetManager assetManager = getAssets();
	 
	        InputStream istr = null;
	        Bitmap bitmap = null;
	        try {
	             istr = assetManager.open("flags/"+strName);
	            bitmap = BitmapFactory.decodeStream(istr);
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (istr != null) try { istr.close(); } catch (IOException e) { }
	        }
	 
	        return bitmap;
	    }	 
	
	/**
	 * Starts the voice recognition screen by class name; its result returns through
	 * onActivityResult with VOICE_RECO_REQUEST_CODE.
	 */
	public void listenVoice(View v){
		Intent voiceListen = new Intent();
		voiceListen.setClassName(this,
				"com.lorranix.android.util.VoiceRecognitionActivity");
		startActivityForResult(voiceListen, VOICE_RECO_REQUEST_CODE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			// On RESULT_OK the returned intent must carry an Address under "RETPARAM"; its display
			// text replaces the field's content.
			Address address = (Address)data.getSerializableExtra("RETPARAM");
			
			((EditText) findViewById(R.id.addressField)).setText(address.getDisplayAddress());
			FlurryLogger.logFlurryEvent("01-Single line entry", "What was Used", "Voice");
		}

	}
	/**
	 * Shared click handler: the checks are independent ifs on the view id, and the GPS button only
	 * writes the current-location label that searchClick treats as no address.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.close){
			finish();
		}
		if(id==R.id.searchbtn){
			searchClick(v);
		}
		if(id==R.id.GPSLocator){
			((EditText) findViewById(R.id.addressField)).setText(CURRENT_LOCATION);
		}
		
	}
	public void onSearch(View v) {
		searchClick(v);
	}
	public void searchClick(View v){
		
		  FlurryLogger.logFlurryEvent("01-Single line entry", "Where Used", "01- Popup Refine");
		  
		EditText searchText=(EditText)findViewById(R.id.addressField);
		ListView lv=(ListView)findViewById(R.id.refinelist);
		// The selection is read first, since an empty one stops the search before any param is
		// written.
		String selectedValues=getSelectedValues(lv);
		String address=null;
		String serverParam=(String)lv.getTag();
		String tempAddr = ProjectUtil.textFromEntry(searchText);
	    // The typed text counts only while the location bar is visible; otherwise the search is
	    // for the current location.
	    if(findViewById(R.id.searchBar).getVisibility() == View.VISIBLE){
	    	address = tempAddr;
	    }else{
	    	address = CURRENT_LOCATION;
	    }
		
		// With nothing selected, an alert built from the list header asks the user to choose, and
		// no search params are changed.
		if(selectedValues.length()<=0){
			String text = "";
			if(lv.getChoiceMode()==ListView.CHOICE_MODE_MULTIPLE){
				text= getString(R.string.select_one_str)+((TextView)findViewById(R.id.selectionHeader)).getText()+" "+getString(R.string.to_perform_search_str);
			}
			else{
				text= getString(R.string.select_one_of_the_str)+((TextView)findViewById(R.id.selectionHeader)).getText()+" "+getString(R.string.to_perform_search_str);	
			}
		  	  ProjectUtil.doAlertDialog(text, this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}});
		}
		else if("US".equals(countryCode)|| countryCode==null)
    	{
    		// A blank field falls back to the current-location label, so an empty entry leads to
    		// the mode 0 call below.
    		if (address == null || address.length() < 1) {
	            address = CURRENT_LOCATION;
	        }
    		
    		FlurryLogger.logFlurryEvent("01- Popup Refine", "Menu Items", "Single Line Entry");
    		
    		_server.setApplication("FOR_SALE");
    		if(selectedValues.length()>0){
				_server.setAdvancedSearchParams(serverParam, selectedValues);
			}
    		
    		// A current-location search removes any stale "address" param and uses mode 0; a typed
    		// address is sent as "address" with mode 2.
    		if(CURRENT_LOCATION.equalsIgnoreCase(address)){
				_server.removeAdvancedSearchParams("address");
	            ProjectUtil.callSearchResults(this, 0, defaultView);
			}
			else{
				_server.setAdvancedSearchParams("address", address);
				ProjectUtil.callSearchResults(this, 2, defaultView);
	            
			}
    		
    	} else {
    		// For a non-US country the current-location case takes the same mode 0 path; otherwise
    		// a city from the dialog is required.
    		if (CURRENT_LOCATION.equalsIgnoreCase(address)) {
    			_server.removeAdvancedSearchParams("address");
	            ProjectUtil.callSearchResults(this, 0, defaultView);
			} else {
            // The tag is set only by the city dialog, by a pick or by cancel, and a country pick
            // clears it. Without a city for the chosen country, the search stops at an alert.
            DataHolder city = (DataHolder) findViewById(R.id.addressField).getTag();
            if (city == null) {
            	ProjectUtil.doAlertDialog(getString(R.string.no_cities_available), this, false);
            	return;
            }
            final String cityCode = city.getValue();
            // The field is reset to the city's name so it shows what is being searched.
            searchText.setText(city.getName());
            FlurryLogger.logFlurryEvent("01- Popup Refine", "County, City", countryCode + "," + cityCode);
            _server.setApplication("FOR_SALE");
            if(selectedValues.length()>0){
				_server.setAdvancedSearchParams(serverParam, selectedValues);
			}
            // Country and city codes go out together, with mode 3 for a country-city search.
            _server.setAdvancedSearchParams("country", countryCode);
            _server.setAdvancedSearchParams("city", cityCode);
        	ProjectUtil.callSearchResults(this, 3, defaultView);
            }
        }
			
	}
			
	
	/**
	 * Multi mode joins the values of checked rows with commas, so rows 0 and 2 with values "a" and
	 * "c" give "a,c"; single mode returns the value at the adapter's selectedIndex, or "" when
	 * getItem returns null for an out-of-range index.
	 */
	private String getSelectedValues(ListView lv) {
		int chmode=lv.getChoiceMode();
		int len=lv.getCount();
		StringBuilder sb=new StringBuilder();
		if(chmode==ListView.CHOICE_MODE_MULTIPLE){
			SparseBooleanArray checked =lv.getCheckedItemPositions();
			ListAdapter ba=lv.getAdapter();
			for(int i=0;i<len;i++){
				// SparseBooleanArray.get returns false for any position that was never checked.
				if(checked.get(i)){
				  com.lorranix.android.xml.RefineOption ro=(com.lorranix.android.xml.RefineOption)ba.getItem(i);
				 if(sb.length()>0){
					 sb.append(",");
					 }
					sb.append(ro.getValue());
				}
			}
		}
		else{
			RefineAdapter ra=((RefineAdapter)lv.getAdapter());
			com.lorranix.android.xml.RefineOption ro=(com.lorranix.android.xml.RefineOption)ra.getItem(ra.selectedIndex); 
			sb.append(ro!=null?ro.getValue():"");
		}
			return sb.toString();
	}

	
	
	/**
	 * The superclass holds no items of its own; count and items come from the options list in opt,
	 * and the base getView shows each item's toString in text1.
	 */
	class RefineAdapter extends ArrayAdapter{
		RefineOptions opt=null;
		/**
		 * -1 until set; buildscreen sets 0 for single-select lists and item clicks update it.
		 */
		int selectedIndex=-1;
		
		public RefineAdapter(Context context,RefineOptions opt,int resourceId) {
			super(context, resourceId);
			setDropDownViewResource(resourceId);
			this.opt=opt;
			
		}

		@Override
		public int getCount() {
			return opt.getRefineOptionList().size();
		}
		
		public void setSelectedIndex(int index){
			selectedIndex=index;
		}
		@Override
		public Object getItem(int i) {
			// Returns null instead of throwing for an index out of range, such as the initial -1,
			// which getSelectedValues turns into an empty string.
			if (opt.getRefineOptionList().size() <= i || i < 0) {
				return null;
			}
			return opt.getRefineOptionList().get(i);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v= super.getView(position, convertView, parent);
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			if (brandConfig != null) {
				// Branded screens force black row text; without branding the layout's default
				// color stays.
				tv.setTextColor(Color.BLACK);
			}
			return v;
		}
		
			
	}
	
	/**
	 * A code and display-name pair for the country and city dialogs; toString returns the name, so
	 * ArrayAdapter shows the name by default.
	 */
	class DataHolder {
	    String name="";
	    String value="";
	    public String getName() {
	        return name;
	    }
	    public void setName(String name) {
	        this.name = name;
	    }
	    
	    public String getValue() {
	        return value;
	    }
	    public void setValue(String value) {
	        this.value = value;
	    }
	    
	    /**
	     * The argument order is value first, then name; callers that swap them change which map
	     * side is shown.
	     */
	    public DataHolder(String value, String name) {
	        this.value = value;
	        this.name = name;
	    }
	    public String toString() {
	        return name;
	    }
	    
	    
	}

}
