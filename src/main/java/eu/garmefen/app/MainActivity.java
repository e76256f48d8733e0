/*
 * Runs a single activity that hosts a four-tab ViewPager (search, auto alarms, premium mail,
 * information). Each tab shows one fragment at a time, chosen from the static screen indexes
 * pageNr1 to pageNr4, with filterPageNr and alarmsFilterPageNr selecting sub-screens. To navigate,
 * code changes those indexes and then calls the adapter's PageListener.onSwitchToNextFragment,
 * which reapplies the tab's action-bar settings, removes the tab's current fragment and notifies
 * the adapter so getItem builds a fresh fragment from the indexes. The pageXSettings methods set
 * static has*Button flags and invalidate the options menu, and onCreateOptionsMenu turns those
 * flags into visibility of the custom action-bar buttons. Static fields also carry search and
 * alarm selections, the selected car and the map coordinates of each tab from one fragment to the
 * next.
 */
package eu.garmefen.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import eu.garmefen.autoalarm.Alarm;
import eu.garmefen.autoalarm.AutoAlarmFragment;
import eu.garmefen.autoalarm.NewAlarmFragment;
import eu.garmefen.autoalarm.ResultAlarmFragment;
import eu.garmefen.premiummail.PremiumMailsFragment;
import eu.garmefen.util.BitmapManager;
import eu.garmefen.util.CarDetails;
import eu.garmefen.util.CustomAlertDialogBuilder;
import eu.garmefen.util.Item;
import eu.garmefen.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity is also its own sensor listener: onCreate registers it for the accelerometer and
 * magnetic field, and onDestroy unregisters it.
 */
public class MainActivity extends Activity implements SensorEventListener{
	
	/**
	 * getFragmentPage1, getFragmentPage3 and getFragmentPage2 copy these values into the map
	 * fragment's arguments under the keys "lat", "lng" and "title", so they must be filled before
	 * a map screen index is set.
	 */
	public static String address, latitude, longitude,		// Used info on the map (Filter Page, Screen 3)
			addressPremium, latitudePremium, longitudePremium, // Used info on the map (Premium Mail Page, Screen 2)
			addressAlarm, latitudeAlarm, longitudeAlarm;	// Used info on the map (Alarms Page, Screen 4)
	/**
	 * Set to null whenever a new search result list is built; onSensorChanged reads its photos to
	 * decide whether the photo viewer may open.
	 */
	public static CarDetails selectedCar;							// Used info on details page (Filter Page, Screen 2)
	public static CarDetails selectedCarAutoAlarm;					// Used info on details page (Alarms Page, Screen 3)
	public static CarDetails selectedCarPremiumMail;				// Used info on details page (Premium Mail Page, Screen 1)
	public static String brandString, brandStringAlarms;
	/**
	 * allString, commercialString and luxuryString are replaced in onCreate by localized texts;
	 * allString is also the placeholder value ifEditingAlarm writes for "any" brand, model, fuel,
	 * body or year.
	 */
	public static String newString = "new", allString = "All", commercialString = "",
			luxuryString = "";
	/**
	 * Built in onCreate with the ids "0", "1" and "2" paired with the all, commercial and luxury
	 * labels.
	 */
	public static ArrayList <Item> typeOfCars;	
	public static String BRAND_ID = "brandid", BRAND_NAME = "brandname";
	public static BitmapManager bitmapManager;
	/**
	 * Set true when sideways rotation launches the photo viewer and checked before any launch, so
	 * repeated sensor readings start only one viewer while it stays true.
	 */
	public static boolean carViewPagerIsShowing = false;
	/**
	 * Static copy of the activity's fragment manager, assigned in onCreate and used by
	 * PageListener to remove the current fragment of a tab.
	 */
	private static FragmentManager fragmentManager;
	
	/*
	 *  How the pages are structured and names of the screens:
	 *  
	 * Page 1 (PAGE1): 
	 *  	- Search fragment (root fragment for the search page)
	 *  	- Result list fragment
	 *  		- car details fragment
	 *  			- map fragment
	 * 
	 * Page 2 (PAGE2):
	 * 		- Alarms fragment (root fragment for the autoalarm page)
	 * 			- new alarm fragment
	 * 			- alarm result list fragment
	 * 				- alarm details fragment
	 * 					- map fragment
	 * 
	 * Page 3 (PAGE3):
	 * 		- Mail fragment (root fragment for the premium mail page)
	 * 			- mail details fragment
	 * 				- map fragment
	 * 
	 * Page 4 (PAGE4):
	 * 		- Information fragment (root fragment for the infor page)
	 * 			- my account fragment
	 * 			- about fragment
	 * 			- contact us fragment
	 * 			- information pages gevraagd fragment
	 * 
	 * 
	 * Pages index:
	 * 		PAGE1 -> Search Page
	 * 		PAGE2 -> Autoalarm Page
	 * 		PAGE3 -> Premium Mail Page
	 * 		PAGE4 -> Information Page
	 * 
	 * Each page can have multiple screens:
	 * 		pageNr1 -> screen ID on search page
	 * 		pageNr2 -> screen ID on autoalarm page
	 * 		pageNr3 -> screen ID on premium mail page
	 * 		pageNr4 -> screen ID on information page
	 * 
	 * pageNrX = 0 -> root screen on Xth page
	 * 
	 * */
	
	/* Constants */
	public static final int PAGE1 = 0;	// Search Page (first Pager page)
	/**
	 * These values are both pager positions and the values stored in currentPageType, so the
	 * adapter's getItem, getPageTitle and getDrawable switch on the same numbers.
	 */
	public static final int PAGE2 = 1;	// Auto Alarms Page (second Pager page)
	public static final int PAGE3 = 2;	// Premium Mail Page (third Pager page)
	public static final int PAGE4 = 3;	// Information Page (fourth Pager page)
	
	// There are 4 main horizontal pages
	public static final int pageCount = 4;
	
	//page index
	public static int currentPageType = 0;//this is page index
	
	/**
	 * Holds FILTER, RESULT, CARDETAILS or MAP_PAGE; while it is FILTER, filterPageNr selects the
	 * form, brand list or model list.
	 */
	public static int pageNr1 = 0;		// Search Page
	
	/**
	 * Holds AUTO_ALARMS_PAGE (0), NEW_ALARM_PAGE (1), RESULT_ALARM_PAGE (2), DETAILS_ALARM_PAGE
	 * (3) or MAP_ALARM_PAGE (4); while it is NEW_ALARM_PAGE, alarmsFilterPageNr selects the
	 * sub-screen.
	 */
	public static int pageNr2 = 0;		// Auto Alarms Page
	
	/**
	 * Holds PREMIUM_MAIL_PAGE (0), DETAILS_PREMIUM_PAGE (1) or MAP_PREMIUM_PAGE (2).
	 */
	public static int pageNr3 = 0;		// Premium Mail Page
	/**
	 * Holds INFO_PAGE (0), MY_ACCOUNT_PAGE (1), ABOUT_PAGE (2), CONTACT_US_PAGE (3) or
	 * GEVRAAGD_PAGES (4).
	 */
	public static int pageNr4 = 0;		// Information Page
	
	public static String aboutString = "";
	
	/* Fragments structure types */
	
	public static final int FILTER = 0;			// Search Page
	/**
	 * Screen constants of different pages share values (BRAND, RESULT, NEW_ALARM_PAGE,
	 * DETAILS_PREMIUM_PAGE and MY_ACCOUNT_PAGE are all 1), so a value only has meaning together
	 * with the index variable it is stored in.
	 */
	public final static int BRAND = 1;			// Search Page
	public static final int MODEL = 2;			// Search Page
	public static final int DETAILS_PREMIUM_PAGE = 1;		// Page 3
	public static final int DETAILS_ALARM_PAGE = 3;		// Page 2
	public static final int AUTO_ALARMS_PAGE = 0; // Page 2
	public static final int PREMIUM_MAIL_PAGE = 0;		// Page 3
	public static final int INFO_PAGE = 0;		// Page 4
	public static final int NEW_ALARM_PAGE = 1;		// Page 2
	
	public static final int RESULT = 1;			// Search Page
	public static final int RESULT_ALARM_PAGE = 2;		// Page 2
	public static final int MY_ACCOUNT_PAGE = 1;
	/**
	 * CARDETAILS equals MODEL (2), but CARDETAILS is only compared with pageNr1 and MODEL only
	 * with filterPageNr, so they do not clash.
	 */
	public static final int CARDETAILS = 2;		// Search Page
	
	public static final int MAP_PREMIUM_PAGE = 2;	// Page 3
	public static final int MAP_ALARM_PAGE = 4;	// Page 2
	public static final int ABOUT_PAGE = 2;	// Page 4
	public static final int CONTACT_US_PAGE = 3;	// Page 4
	public static final int GEVRAAGD_PAGES = 4;	// Page 4
	
	public static int DETAILS_PAGE = 2;
	/**
	 * Screen index of the map on the search page, stored in pageNr1; the alarm and mail pages use
	 * MAP_ALARM_PAGE and MAP_PREMIUM_PAGE instead.
	 */
	public static final int MAP_PAGE = 3;
	
	/* Constants of the search fragment indexes (Menu items) on the filter page */
	public static int STOCK_LIST = -1;
	public static int BRAND_MODEL = -1;
	public static int CAR_BODY = -1;
	public static int FUEL = -1;
	public static int TRANSMISSION_TYPE = -1;
	public static int MILEAGE = -1;
	public static int PRICE = -1;
	public static int YEAR = -1;
	public static int VAT = -1;
	
	/* Selected search fragment values on the filter page */
	public static int selectedStock = 0;
	/**
	 * Empty id and value mean no choice; reset() puts fresh empty Items in these fields instead of
	 * mutating the existing ones.
	 */
	public static Item selectedBrand = new Item ("", "");
	public static Item selectedModel = new Item ("", "");
	public static Item selectedCarBody = new Item ("", "");
	public static Item selectedFuelType = new Item ("", "");
	public static Item selectedTransmissionType = new Item ("", "");
	public static String selectedMinMileage = "", selectedMaxMileage = "", 
			selectedMinPrice = "", selectedMaxPrice = "",
			selectedMinYear = "", selectedMaxYear = "";
	public static boolean vatIsChecked = false;
	
	private ActionBar actionBar;
	public ActionBar.Tab infoTab, filterTab;
	
	/**
	 * Written by the settings methods and read only by onCreateOptionsMenu, which shows or hides
	 * the matching custom action-bar views; a flag takes effect only after the next
	 * invalidateOptionsMenu.
	 */
	private static boolean hasLoginButton = false, hasResetButton = false, hasUpdateButton = false, 
			hasNewAlarmButton = false, hasEditAlarmButton = false, hasAddButton = false;
	
	/**
	 * These views are looked up in onCreate from the custom action-bar layout and later shown or
	 * hidden in onCreateOptionsMenu.
	 */
	private TextView resetButton;
	private TextView loginButton;
	private LinearLayout resetAlarmButton;
	private LinearLayout newAlarmButton;
	private LinearLayout editAlarmButton;	
	private LinearLayout addAlarmButton;
	private TextView updateButton;
	
	/* Constants of the search fragment indexes (Menu items) on the alarms page */
	public static int BRAND_ALARMS = -1;
	public static int MODEL_ALARMS = -1;
	public static int FABRICATION_DATE_ALARMS = -1;
	public static int FUEL_TYPE_ALARMS = -1;
	public static int MILEAGE_ALARMS = -1;
	public static int CAR_BODY_ALARMS = -1;
	public static int CAR_TYPE_ALARMS = -1;
	
	/**
	 * Null means the new-alarm form adds an alarm; non-null means it edits this alarm, which
	 * switches the form's button from add to edit and makes resetAutoAlarm restore this alarm's
	 * values.
	 */
	public static Alarm editAlarm = null;
	
	/* Selected search fragment values on the alarms page */
	public static Item selectedBrandAutoAlarm = new Item ("", ""),
			selectedModelAutoAlarm = new Item ("", ""),
			selectedFuelTypeAutoAlarm = new Item ("", ""),
			selectedCarBodyAutoAlarm = new Item ("", ""),
			selectedCarTypeAutoAlarm = new Item ("", "");
			
	public static String selectedMinYearAutoAlarm = "", selectedMaxYearAutoAlarm= "",
			selectedMinMileageAutoAlarm = "", selectedMaxMileageAutoAlarm = "";
	
	/**
	 * Filled from the edited alarm's extras string split on "-", and cleared by resetAutoAlarm.
	 */
	public static ArrayList <String> selectedExtras = new ArrayList <String>();
	public static String selectedAlarmId = "";
	
	/**
	 * Toggled by activateEditingOptionOnResultScreen each time the edit button is pressed on the
	 * alarm result list.
	 */
	public static boolean editingOptionActivated = false;
	
	/**
	 * Kept as text; "0" means the alarms tab icon is drawn without a badge, and any other value is
	 * drawn as the badge text.
	 */
	public static String alarmsCount = "0";
	public static boolean onClickedMyAccount = false;
	/**
	 * Sub-screen of the search root: FILTER (0) form, BRAND (1) list or MODEL (2) list.
	 */
	public static int filterPageNr = 0;
	/**
	 * Sub-screen of the new-alarm screen: 0 form, 1 brand list, 2 model list.
	 */
	public static int alarmsFilterPageNr = 0;
	
	public static ArrayList <Item> stockItems;
	public int themeCode;
	/**
	 * Static references set at the start of onCreate so static methods such as
	 * activateAlarmsNotifications and the anonymous listeners can reach resources and the window.
	 */
	static public Context context;
	static public Activity activity;
	public String default_language = "14";
	
	public static SectionsPagerAdapter pagerAdapter;
	private ViewPager pager;
	public static TabPageIndicator indicator;
	private SensorManager sensorManager;
	/**
	 * onCreate sets both notification flags to true when a login token exists;
	 * setNotificationTypeTask combines the two into one notification type. appStartedByPushNoti
	 * records whether the launch intent carried extras.
	 */
	public static boolean alarmNotifyChecked = false, emailAlarmsChecked = true, appStartedByPushNoti = false;
	
	/**
	 * reload() forwards to this fragment only when it is a FilterFragment.
	 */
	public static Fragment currentFragment = null;
	
	/**
	 * SensorManager.getRotationMatrix accepts 9 or 16 element arrays; 16 produces a 4x4 matrix.
	 */
	private int MATRIX_SIZE = 16;
	/**
	 * Latest copies of each sensor's reading; orientation is computed only once both are non-null.
	 */
	float[] magnetic_field_values = null;
	float[] accelerometer_values = null;
	
	private View customActionBar;
	public int PORTRAIT = 0;
	public int LANDSCAPE = 1;
	public int orientation = PORTRAIT;
	/**
	 * True between onResume and onPause, so sideways rotation opens the photo viewer only while
	 * this activity is in the foreground.
	 */
	private boolean isFront = true;
	
	/**
	 * Given to each new ResultFragment through setResultManager so the result list can make the
	 * activity rebuild its action-bar buttons.
	 */
	ResultFragment.ResultManager resultManager = new ResultFragment.ResultManager() {
		
		@Override
		public void invalidateMenu() {
			invalidateOptionsMenu();
		}
	};
	
	/**
	 * Builds the pager, the tab indicator and the custom action bar, selects the start tab and
	 * starts listening to the orientation sensors.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These must be set first, because the notification branch and the listeners below read
		// context and activity.
		context = this;
		activity = this;
		// Localized labels are read before typeOfCars is built, so the list shows them instead of
		// the field defaults.
		allString = Util.getString("all"); 
		commercialString = Util.getString("comercial");
		luxuryString = Util.getString("luxury");
		
		typeOfCars = new ArrayList <Item> (Arrays.asList(
			new Item ("0", allString), 
			new Item ("1", commercialString),
			new Item ("2", luxuryString)));
		
		// Static indexes survive from an earlier instance in the same process, so every new
		// activity starts each tab at its root screen.
		currentPageType = PAGE1;
		
		pageNr1 = FILTER;
		pageNr2 = AUTO_ALARMS_PAGE;
		pageNr3 = PREMIUM_MAIL_PAGE;
		pageNr4 = INFO_PAGE;
		
		fragmentManager = getFragmentManager();
		stockItems = new ArrayList<Item>();
		
		// An empty token means no user is logged in; with a token both notification options start
		// enabled.
		Util.token = Util.getLoginData();
		
		if (!Util.token.equals("")){
			alarmNotifyChecked = true;
			emailAlarmsChecked = true;
		}
              
		setContentView(R.layout.activity_main);

		// The adapter is attached to the pager before the indicator is bound, because the
		// indicator builds its tabs from the pager's adapter titles and icons.
		pagerAdapter = new SectionsPagerAdapter(fragmentManager);
		// Set up the ViewPager with the sections adapter.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		
		/** Setting a custom layout for the ActionBar */
		actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// The custom bar view is placed at the right edge and centred vertically, leaving the logo
		// icon on the left.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
		                                       ActionBar.LayoutParams.WRAP_CONTENT,
		                                       ActionBar.LayoutParams.MATCH_PARENT,
		                                       Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		View v = getLayoutInflater().inflate(R.layout.custom_top_bar, null);
		actionBar.setCustomView(v,lp);
		
		actionBar.setTitle("");
		actionBar.setIcon(R.drawable.logo);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		
		
		// Any launch extras are treated as coming from a push notification: the app opens on the
		// alarms root and keeps the notified alarm_id in selectedAlarmId.
		if (getIntent().getExtras() != null){
		    String notiAlarmId = getIntent().getStringExtra("alarm_id");

			  currentPageType = PAGE2;
			  pageNr2 = AUTO_ALARMS_PAGE;
			  selectedAlarmId = notiAlarmId;
			  appStartedByPushNoti = true;
			  FlurryAgent.logEvent(context.getResources().getString(R.string.notification_checked_out));
		}
		else{
			appStartedByPushNoti = false;
		}
		  
		// Selects the start tab: the search tab normally, or the alarms tab after a notification.
		indicator.setCurrentItem(currentPageType);
		
		// All custom action-bar buttons are looked up and wired only on API level 11 and higher.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			
			customActionBar = actionBar.getCustomView();
			
			/** Setting up the reset button on the top bar */
			resetButton = (TextView) customActionBar.findViewById(R.id.simple_reset);
			resetButton.setText(Util.getString("reset-search"));
			// Clears the search selections first, then asks the filter form, if it is the shown
			// page-1 fragment, to refresh its list.
			resetButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					reset();
					pagerAdapter.resetListOnFilterScreen();
				}
			});
			
			/** Setting up loginButton on action bar */
			loginButton = (TextView) customActionBar.findViewById(R.id.login);
			// When logged in the button asks for logout; otherwise it opens the login dialog,
			// which happens only while the result list is the shown page-1 fragment.
			loginButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Util.token != null && !Util.token.equals(""))
						createLogoutDialog();
					else
						pagerAdapter.showLoginDialogOnResultScreen();
				}
			});
			
			updateButton = (TextView) customActionBar.findViewById(R.id.update);
			updateButton.setText(Util.getString("update"));
			updateButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pagerAdapter.saveUserDetailsOnMyAccountScreen();
				}
			});
			
			resetAlarmButton = (LinearLayout) customActionBar.findViewById(R.id.reset_layout);
			
			TextView resetAlarmText = (TextView) customActionBar.findViewById(R.id.reset_alarm_text);
			resetAlarmText.setText(Util.getString("reset"));
			
			// Clears the alarm selections (restoring the edited alarm's values when one is being
			// edited) and then resets the new-alarm form.
			resetAlarmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resetAutoAlarm();
					pagerAdapter.resetNewAlarmsScreen();
				}
			});
			
			newAlarmButton = (LinearLayout) customActionBar.findViewById(R.id.new_alarm_layout);
			
			TextView newAlarmText = (TextView) customActionBar.findViewById(R.id.new_alarm_text);
			newAlarmText.setText(Util.getString("add-new"));
			
			// The screen index is changed before switching so the rebuilt page-2 fragment is the
			// new-alarm form; clearing editAlarm first makes resetAutoAlarm leave all fields blank
			// and page2Settings show the add button.
			newAlarmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pageNr2 = NEW_ALARM_PAGE;
					
					editAlarm = null;
					resetAutoAlarm();
					
					pagerAdapter.newAlarmOnAlarmsScreen();
				}
			});
			
			editAlarmButton = (LinearLayout) customActionBar.findViewById(R.id.edit_layout);
			
			TextView editAlarmText = (TextView) customActionBar.findViewById(R.id.edit_text);
			editAlarmText.setText(Util.getString("edit-alarm"));
			
			// The same button means edit on the new-alarm form and toggle editing mode on the
			// alarm result list; on other alarm screens it does nothing.
			editAlarmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (pageNr2 == NEW_ALARM_PAGE){
						pagerAdapter.editAlarmOnNewAlarmsScreen();
					}
					else if (pageNr2 == RESULT_ALARM_PAGE)
						pagerAdapter.activateEditingOptionOnResultScreen();
				}
			});
			
			addAlarmButton = (LinearLayout) customActionBar.findViewById(R.id.add_layout);
			
			TextView allAlarmText = (TextView) customActionBar.findViewById(R.id.add_text);
			allAlarmText.setText(Util.getString("add-alarm"));
			
			addAlarmButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pagerAdapter.addAlarmOnNewAlarmsScreen();
				}
			});
			
			// Adds left padding to the home icon view of the action bar.
			ImageView backArrow = (ImageView) findViewById(android.R.id.home);
			backArrow.setPadding(10, 0, 0, 0);
			
			actionBar.show();
		}
		
		// Add tab listeners
		initTabListeners();
		// Only the search-root start case applies its action-bar settings here.
		if (currentPageType == PAGE1 && pageNr1 == FILTER)
			page1Settings();
		
		// Both sensors feed onSensorChanged, which needs readings from each to build a rotation
		// matrix; SENSOR_DELAY_GAME delivers updates faster than the normal rate.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
 		Sensor gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
 		Sensor msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
 		
 		sensorManager.registerListener(this,
 				gsensor, SensorManager.SENSOR_DELAY_GAME);
 		sensorManager.registerListener(this,
 				msensor, SensorManager.SENSOR_DELAY_GAME);
 		
 		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Starts an analytics session that onStop ends, so each visible period of the activity
		// forms one session.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * The flag is always stored, but the change is logged and sent to the server only for a
	 * logged-in user; the task reads both flags, so it sends the combined state.
	 */
	public static void activateAlarmsNotifications(boolean activate){
		alarmNotifyChecked = activate;
		
		if (!Util.token.equals("")){
			if (alarmNotifyChecked)
				FlurryAgent.logEvent(context.getResources().getString(R.string.enable_push_notifications));
			else
				FlurryAgent.logEvent(context.getResources().getString(R.string.disable_push_notifications));
			
			new setNotificationTypeTask().execute();
		}
	}
	
	/**
	 * Same pattern as activateAlarmsNotifications, for the e-mail option; e.g. with push off and
	 * e-mail on the task sends EMAIL_NOTIF.
	 */
	public static void activatePremiumMailNotifications(boolean activate){
		emailAlarmsChecked = activate;
		if (!Util.token.equals("")){
			if (emailAlarmsChecked)
				FlurryAgent.logEvent(context.getResources().getString(R.string.enable_email_notifications));
			else
				FlurryAgent.logEvent(context.getResources().getString(R.string.disable_email_notifications));
			
			new setNotificationTypeTask().execute();
		}
	}
	
	/**
	 * Wires the tab indicator: reselecting a tab returns it to its root screen, and selecting a
	 * tab records it in currentPageType and rebuilds its fragment.
	 */
	public void initTabListeners(){
		
		indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			
			@Override
			public void onTabReselected(int position) {
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
				if (activity.getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				
				// Reselecting a tab returns it to its root screen. Only page 1 also clears its search
				// selection.
				switch (currentPageType) {
				case PAGE1:
					pageNr1 = FILTER;
					reset();
					page1Settings();
					
					break;
				case PAGE2:
					pageNr2 = AUTO_ALARMS_PAGE;
					page2Settings();
					break;
				case PAGE3:
					pageNr3 = PREMIUM_MAIL_PAGE;
					page3Settings();
					break;
				case PAGE4:
					pageNr4 = INFO_PAGE;
					page4Settings();
					break;

				default:
					break;
				}
				
				// Rebuilds the current tab's fragment from the root index just set.
				pagerAdapter.listener.onSwitchToNextFragment();
			}
		});
		
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				//hide keyboard
				InputMethodManager imm = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);
				if (activity.getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				
				// The new position becomes the current page before any settings run, because every
				// settings method and the adapter helpers check currentPageType.
				currentPageType = position;
				
				// PAGE3 has no case here; its settings are still applied because
				// onSwitchToNextFragment below calls page3Settings.
				switch (currentPageType) {
					case PAGE1:
						page1Settings();
						break;
					case PAGE2:
						page2Settings();
						break;
					case PAGE4:
						page4Settings();
						break;

					default:
						break;
				}
				// Rebuilds the fragment of the newly selected tab and refreshes the indicator,
				// whose icons depend on currentPageType and so switch to their selected variants.
				pagerAdapter.listener.onSwitchToNextFragment();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}
	
	public static void reload(){
		if (currentFragment instanceof FilterFragment){
			((FilterFragment) currentFragment).reload();
			}
	}
	
	/******* Methods */
	
	/** Method for setting a filer fragment according to the filter fragment page (Page 1, Case 0) */
	public void filterFragmentSettings() {
		// Also returns the search root to its form sub-screen.
		filterPageNr = FILTER;
		hasResetButton = true;
		hasLoginButton = false;
		hasUpdateButton = false;
		actionBar.setDisplayHomeAsUpEnabled(false);
	}
	
	/** Method for setting a brand listview according to the brand fragment page (Page 1, Case 1) */
	public void brandFragmentSettings() {
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	
	/** Method for setting a model listview according to the model fragment page (Page 1, Case 2) */
	public void modelFragmentSettings() {
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/** Method for setting the result list page according to these cases:
	 *  Search Page, RESULT */
	public void resultFragmentSettings(){
		pageNr1 = RESULT;
		hasResetButton = false;
		hasLoginButton = true;
		hasUpdateButton = false;
		
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/** Method for setting for the car details page according to these cases:  
	 *  Search Page, CARDETAILS */
	public void carDetailsFragmentSettings(){
		pageNr1 = CARDETAILS;
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/** Method for setting a map view according to the map page (Page 1, Case 3) */
	public void mapFragmentSettings() {
		pageNr1 = MAP_PAGE;
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	
	/** Method for options menu, page 1
	 * Set buttons and items that are shown according to the page index */
	public void page1Settings() {
		// Clears the alarm-only flags because the same action-bar views are shared by all tabs.
		actionBar.setTitle("");
		hasNewAlarmButton = false;
		hasAddButton = false;
		hasEditAlarmButton = false;
		// In the FILTER case every inner branch invalidates the menu and returns, so the
		// invalidate at the end runs only for the result, details and map screens.
		switch (pageNr1) {
			case FILTER: 
				switch (filterPageNr) {
				case FILTER:
					hasResetButton = true;
					filterFragmentSettings();
					invalidateOptionsMenu();
					return;
				case BRAND:
					brandFragmentSettings();
					invalidateOptionsMenu();
					return;
				case MODEL:
					modelFragmentSettings();
					invalidateOptionsMenu();
					return;

				default:
					invalidateOptionsMenu();
					return;
				}
			case RESULT:
				resultFragmentSettings();
				break;
			case CARDETAILS:
				carDetailsFragmentSettings();
				break;
			case MAP_PAGE:
				mapFragmentSettings();
				break;


			default:
				break;
		}
		
		invalidateOptionsMenu();
	}
	
	/** Method, to return fragment according to the filter page cases (Page 1) */
	public Fragment getFragmentPage1() {
		// Builds a new fragment for the current search-page screen; the FILTER branch returns
		// directly from its inner switch.
		Fragment fragment = null;
		
		switch (pageNr1) {
			case FILTER:
				switch (filterPageNr){
					case FILTER:
						FilterFragment filterF = new FilterFragment();
						// Each fragment is given the adapter's PageListener, the object that
						// rebuilds the tab.
						filterF.setFragmentListener(pagerAdapter.listener);
						fragment = filterF;
						return fragment;
					case BRAND:
						BrandFragment brandFrag = new BrandFragment();
						brandFrag.setFragmentListener(pagerAdapter.listener);
						fragment = brandFrag;
						return fragment;
					case MODEL:
						ModelFragment modelFrag = new ModelFragment();
						modelFrag.setFragmentListener(pagerAdapter.listener);
						fragment = modelFrag;
						return fragment;
				}
				// any other filter screen falls through to the result list
			case RESULT:
				ResultFragment resultPage = new ResultFragment();
				// A new result list starts with no selected car and position -1, so the photo
				// viewer cannot open from stale data.
				selectedCar = null;
				resultPage.selectedCarPosition = -1;
				resultPage.setResultManager(resultManager);
				resultPage.setFragmentListener(pagerAdapter.listener);
				fragment = resultPage; 
				break;
			case CARDETAILS:
				CarDetailsFragment cardetails = new CarDetailsFragment();
				cardetails.setFragmentListener(pagerAdapter.listener);
				fragment = cardetails; 
				break;
				
			case MAP_PAGE:
				MyMapFragment mapFragment = new MyMapFragment();
				Bundle myBundle = new Bundle();
				// Coordinates and address set before the switch to MAP_PAGE become the map
				// fragment's arguments.
				myBundle.putString("lat", latitude);
				myBundle.putString("lng", longitude);
				myBundle.putString("title", address);
			    mapFragment.setArguments(myBundle);
				fragment = mapFragment; 
				break;

			default:
				break;
		}
		
		return fragment;
	}
	
	/******* Alarms Page */
	
	/** Method for setting an alarm fragment according to the alarm fragment page 
	 * (Page 2, Case 0) */
	public void alarmFragmentSettings() {
		// Also forces the alarms tab back to its root index and shows the new-alarm button.
		pageNr2 = AUTO_ALARMS_PAGE;
		hasNewAlarmButton = true;
		actionBar.setDisplayHomeAsUpEnabled(false);
	}
	
	/** Method for setting a new alarm fragment according to the new alarm fragment page 
	 * (Page 2, Case 1) */
	public void newAlarmFragmentSettings() {
		hasNewAlarmButton = false;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/** Method for setting an alarm result fragment according to these cases:
	 *  Auto Alarms Page, RESULT_ALARM Page */
	public void resultAlarmsSettings(){
		hasNewAlarmButton = false;
		hasEditAlarmButton = true;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/** Method for setting an alarm details fragment according to these cases:
	 *  Auto Alarms Page, MAP_ALARM Page, DETAILS_ALARM Page */
	public void detailsAlarmSettings(){
		hasNewAlarmButton = false;
		hasEditAlarmButton = false;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/** Method for options menu, page 2
	 * Set buttons and items that are shown according to the page index */
	public void page2Settings() {
		actionBar.setTitle("");
		// Clears the flags of the other tabs before this page sets its own.
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		hasAddButton = false;
		hasEditAlarmButton = false;
		
		switch (pageNr2) {
			case AUTO_ALARMS_PAGE:
				alarmFragmentSettings();
				break;
			case NEW_ALARM_PAGE:
				switch (alarmsFilterPageNr){
					// On the form, editing an alarm shows the edit button and a new alarm shows
					// the add button; the reset button appears in both cases, and
					// onCreateOptionsMenu shows it as the alarm reset layout because the current
					// page is PAGE2.
					case 0:
						if (editAlarm != null){
							hasEditAlarmButton = true;
							hasAddButton = false;
						}
						else{
							hasAddButton = true;
							hasEditAlarmButton = false;
						}
						hasResetButton = true;
						newAlarmFragmentSettings();
						invalidateOptionsMenu();
						return;
					case 1:
						brandFragmentSettings();
						invalidateOptionsMenu();
						return;
					case 2:
						modelFragmentSettings();
						invalidateOptionsMenu();
						return;

					default:
						invalidateOptionsMenu();
						return;
				}
			case RESULT_ALARM_PAGE:
				resultAlarmsSettings();
				break;
			// Map and details screens both hide the new-alarm and edit buttons and show the up
			// arrow.
			case MAP_ALARM_PAGE:
				detailsAlarmSettings();
				break;
			case DETAILS_ALARM_PAGE:
				detailsAlarmSettings();
				break;

			default:
				break;
		}
		
		invalidateOptionsMenu();
	}
	
	/**
	 * Copies the edited alarm into the alarm selections. An id of "" or "0" means "any": the Item
	 * gets id "" and value allString. Years without a value become allString, while mileages
	 * without a value become "". The car type is copied as it stands. The extras string is split
	 * on "-", e.g. "3-7-12" gives ["3", "7", "12"], and an empty string gives a single empty
	 * element.
	 */
	public static void ifEditingAlarm(){
		if (editAlarm != null ) {
			if (!editAlarm.getBrandId().equals("") && !editAlarm.getBrandId().equals("0")){
				selectedBrandAutoAlarm.setId(editAlarm.getBrandId());
				selectedBrandAutoAlarm.setValue(editAlarm.getBrandName());
			}
			else{
				selectedBrandAutoAlarm.setId("");
				selectedBrandAutoAlarm.setValue(allString);
			}
			
			if (!editAlarm.getModelId().equals("0") && !editAlarm.getModelId().equals("")){
				selectedModelAutoAlarm.setId(editAlarm.getModelId());
				selectedModelAutoAlarm.setValue(editAlarm.getModelName());
			}
			else{
				selectedModelAutoAlarm.setId("");
				selectedModelAutoAlarm.setValue(allString);
			}
			
			if (!editAlarm.getFuelId().equals("0") && !editAlarm.getFuelId().equals("")){
				selectedFuelTypeAutoAlarm.setId(editAlarm.getFuelId());
				selectedFuelTypeAutoAlarm.setValue(editAlarm.getFuelName());
			}
			else{
				selectedFuelTypeAutoAlarm.setId("");
				selectedFuelTypeAutoAlarm.setValue(allString);
			}
			
			if (!editAlarm.getYear1().equals("0") && !editAlarm.getYear1().equals(""))
				selectedMinYearAutoAlarm = editAlarm.getYear1();
			else
				selectedMinYearAutoAlarm = allString;
			
			if (!editAlarm.getYear2().equals("0") && !editAlarm.getYear2().equals(""))
				selectedMaxYearAutoAlarm = editAlarm.getYear2();
			else
				selectedMaxYearAutoAlarm = allString;			
				
			if (!editAlarm.getMileage1().equals("0") && !editAlarm.getMileage1().equals(""))
				selectedMinMileageAutoAlarm = editAlarm.getMileage1();
			else
				selectedMinMileageAutoAlarm = "";
			
			if (!editAlarm.getMileage2().equals("0") && !editAlarm.getMileage2().equals(""))
				selectedMaxMileageAutoAlarm = editAlarm.getMileage2();
			else
				selectedMaxMileageAutoAlarm = "";
			
			if (!editAlarm.getCarBodyId().equals("0") && !editAlarm.getCarBodyId().equals("")){
				selectedCarBodyAutoAlarm.setId(editAlarm.getCarBodyId());
				selectedCarBodyAutoAlarm.setValue(editAlarm.getCarBodyName());
			}
			else{
				selectedCarBodyAutoAlarm.setId("");
				selectedCarBodyAutoAlarm.setValue(allString);
			}
			
			selectedCarTypeAutoAlarm.setId(editAlarm.getCommercial());
			selectedCarTypeAutoAlarm.setValue(editAlarm.getCommercialString());
			
			selectedExtras = new ArrayList<String>(Arrays.asList(editAlarm.getExtras().split("-")));
		}
	}
	
	/**
	 * Builds a new fragment for the current alarms-page screen; a new-alarm sub-screen other than
	 * 0, 1 or 2 leaves the result null.
	 */
	public Fragment getFragmentPage2() {
		Fragment fragment = null;
		
		switch (pageNr2) {
		case AUTO_ALARMS_PAGE:
			AutoAlarmFragment myFilter = new AutoAlarmFragment();
			myFilter.setFragmentListener(pagerAdapter.listener);
			fragment = myFilter;
			break;
		case NEW_ALARM_PAGE:
			switch (alarmsFilterPageNr){
				case 0:
					NewAlarmFragment newAlarm = new NewAlarmFragment();
					newAlarm.setFragmentListener(pagerAdapter.listener);
					fragment = newAlarm;
					break;
				case 1:
					BrandFragment brand = new BrandFragment();
					brand.setFragmentListener(pagerAdapter.listener);
					fragment = brand;
					break;
				case 2:
					ModelFragment model = new ModelFragment();
					model.setFragmentListener(pagerAdapter.listener);
					fragment = model;
					break;
			}
			
			break;
		case RESULT_ALARM_PAGE:
			// Clears the alarm details car so a new result list starts with no selection.
			selectedCarAutoAlarm = null;
			ResultAlarmFragment resultAlarms = new ResultAlarmFragment();
			resultAlarms.setFragmentListener(pagerAdapter.listener);
			fragment = resultAlarms;
			break;
		case DETAILS_ALARM_PAGE:
			CarDetailsFragment cardetails = new CarDetailsFragment();
			cardetails.setFragmentListener(pagerAdapter.listener);
			fragment = cardetails; 
			break;
			
		case MAP_ALARM_PAGE:
			MyMapFragment mapFragment = new MyMapFragment();
			Bundle myBundle = new Bundle();
			// The alarm map uses its own coordinate fields, separate from the search and mail
			// maps.
			myBundle.putString("lat", latitudeAlarm);
			myBundle.putString("lng", longitudeAlarm);
			myBundle.putString("title", addressAlarm);
		    mapFragment.setArguments(myBundle);
			fragment = mapFragment; 
			break;
		}
		
		return fragment;
	}
	
	
	/****** Mail Page */
	
	/** Method for options menu, page 3
	 * Set buttons and items that are shown according to the page index */
	public void page3Settings() {
		// page3Settings clears every button flag, so mail screens show no custom buttons and only
		// the up arrow differs between the root and the other screens.
		actionBar.setTitle("");
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		hasAddButton = false;
		hasNewAlarmButton = false;
		hasEditAlarmButton = false;
		
		switch (pageNr3) {
			case PREMIUM_MAIL_PAGE:
				actionBar.setDisplayHomeAsUpEnabled(false);
				break;
			case DETAILS_PREMIUM_PAGE:
				actionBar.setDisplayHomeAsUpEnabled(true);
				break;
			case MAP_PREMIUM_PAGE:
				actionBar.setDisplayHomeAsUpEnabled(true);
				break;

			default:
				break;
		}
		
		invalidateOptionsMenu();
	}
	
	
	public Fragment getFragmentPage3() {
		// Builds a new fragment for the current mail-page screen; the root and details fragments
		// get the page listener, the map gets the mail coordinates.
		Fragment fragment = null;
		
		switch (pageNr3) {
			case PREMIUM_MAIL_PAGE:
				PremiumMailsFragment myFilter = new PremiumMailsFragment();
				myFilter.setFragmentListener(pagerAdapter.listener);
				fragment = myFilter;
				break;
			case DETAILS_PREMIUM_PAGE:
				CarDetailsFragment cardetails = new CarDetailsFragment();
				cardetails.setFragmentListener(pagerAdapter.listener);
				fragment = cardetails; 
				break;
			case MAP_PREMIUM_PAGE:
				MyMapFragment mapFragment = new MyMapFragment();
				Bundle myBundle = new Bundle();
				myBundle.putString("lat", latitudePremium);
				myBundle.putString("lng", longitudePremium);
				myBundle.putString("title", addressPremium);
			    mapFragment.setArguments(myBundle);
				fragment = mapFragment; 
				break;
		}
		
		return fragment;
	}
	
	
	public void infoSettings() {
		// Also forces the information tab to its root index.
		pageNr4 = INFO_PAGE;
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		actionBar.setDisplayHomeAsUpEnabled(false);
	}
	
	
	public void contactUsSettings() {
		pageNr4 = CONTACT_US_PAGE;
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Shared by the about and gevraagd screens, which only need the up arrow.
	 */
	public void simpleSettingsPage4() {
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = false;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	public void myAccountSettings() {
		// The information page's only screen that shows the update button, which saves the account
		// details.
		pageNr4 = MY_ACCOUNT_PAGE;
		hasResetButton = false;
		hasLoginButton = false;
		hasUpdateButton = true;
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/****** More Info Page */
	
	/** Method for options menu, page 4
	 * Set buttons and items that are shown according to the page index */
	public void page4Settings() {
		actionBar.setTitle("");
		// hasUpdateButton is left to the case below: the account screen sets it true, and the
		// other listed screens set it false through their helpers.
		hasResetButton = false;
		hasLoginButton = false;
		hasAddButton = false;
		hasNewAlarmButton = false;
		hasEditAlarmButton = false;
		
		switch (pageNr4) {
			case INFO_PAGE:
				infoSettings();
				break;
			case MY_ACCOUNT_PAGE:
				hasUpdateButton = false; 
				myAccountSettings();
				break;
			case ABOUT_PAGE:
				simpleSettingsPage4();
				break;
			case CONTACT_US_PAGE:
				contactUsSettings();
				break;
			case GEVRAAGD_PAGES:
				// Only this information screen gets a title; page4Settings clears the title for
				// every other screen.
				actionBar.setTitle(Util.getString("gevraagd-pages"));
				simpleSettingsPage4();
				break;

			default:
				break;
		}
		
		invalidateOptionsMenu();
	}
	
	
	/** Method, to return fragment according to the information page cases (Page 4) */
	public Fragment getFragmentPage4() {
		// Builds a new fragment for the current information-page screen; only the root and account
		// fragments get the page listener.
		Fragment fragment = null;
		
		switch (pageNr4) {
			case INFO_PAGE:
				InformationFragment infoPage = new InformationFragment();
				infoPage.setFragmentListener(pagerAdapter.listener);
				fragment = infoPage;
				break;
			case MY_ACCOUNT_PAGE:
				MyAccountFragment myAccount = new MyAccountFragment();
				myAccount.setFragmentListener(pagerAdapter.listener);
				fragment = myAccount;
				break;
			case ABOUT_PAGE:
				AboutFragment aboutPage = new AboutFragment();
				fragment = aboutPage;
				break;
			case CONTACT_US_PAGE:
				ContactUsFragment contactPage = new ContactUsFragment();
				fragment = contactPage;
				break;
			case GEVRAAGD_PAGES:
				GevraagdPagesFragment gevraagdPage = new GevraagdPagesFragment();
				fragment = gevraagdPage;
				break;
		}
		
		return fragment;
	}
	
	/**
	 * Clears only the search selections; it changes no screen index, so callers refresh or rebuild
	 * the visible fragment themselves.
	 */
	public static void reset(){
		selectedStock = 0;
		vatIsChecked = false;
		selectedBrand = new Item ("", "");
		selectedModel = new Item ("", "");
		selectedCarBody = new Item ("", "");
		selectedFuelType = new Item ("", "");
		selectedTransmissionType = new Item ("", "");
		selectedMinMileage = ""; 
		selectedMaxMileage = ""; 
		selectedMinPrice = ""; 
		selectedMaxPrice = "";
		selectedMinYear = ""; 
		selectedMaxYear = "";
		
	}
	
	/**
	 * Blanks every alarm selection and then, when an alarm is being edited, reloads that alarm's
	 * values, so resetting during an edit restores the saved alarm instead of empty fields.
	 */
	public void resetAutoAlarm(){
		selectedBrandAutoAlarm = new Item ("", "");
		selectedModelAutoAlarm = new Item ("", "");
		selectedMinYearAutoAlarm = "";
		selectedMaxYearAutoAlarm = "";
		selectedFuelTypeAutoAlarm = new Item ("", "");
		selectedMinMileageAutoAlarm = "";
		selectedMaxMileageAutoAlarm = "";
		selectedCarBodyAutoAlarm = new Item ("", "");
		selectedCarTypeAutoAlarm = new Item ("", "");
		selectedExtras.clear();
		
		if (editAlarm!= null){
			ifEditingAlarm();
		}
	}
	
	
	/**
	 * Called after each invalidateOptionsMenu; it re-reads every label from Util.getString and
	 * sets each custom button's visibility from the static flags. Returning true keeps the menu
	 * shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);

		resetButton.setText(Util.getString("reset-search"));
		updateButton.setText(Util.getString("update"));
		
		TextView resetAlarmText = (TextView) customActionBar.findViewById(R.id.reset_alarm_text);
		resetAlarmText.setText(Util.getString("reset"));
		
		TextView newAlarmText = (TextView) customActionBar.findViewById(R.id.new_alarm_text);
		newAlarmText.setText(Util.getString("add-new"));
		
		TextView editAlarmText = (TextView) customActionBar.findViewById(R.id.edit_text);
		editAlarmText.setText(Util.getString("edit-alarm"));
		
		TextView allAlarmText = (TextView) customActionBar.findViewById(R.id.add_text);
		allAlarmText.setText(Util.getString("add-alarm"));
		
		// The login button text follows the login state: logout when a non-empty token exists,
		// login otherwise.
		if (Util.token != null && !Util.token.equals(""))
			loginButton.setText(Util.getString("logout"));
		else
			loginButton.setText(Util.getString("login"));
		
		if (!hasLoginButton)
			loginButton.setVisibility(View.GONE);
		else
			loginButton.setVisibility(View.VISIBLE);

		if (!hasResetButton){
			resetAlarmButton.setVisibility(View.GONE);
			resetButton.setVisibility(View.GONE);
		}
		else
		{
			// One reset flag drives two views: on the alarms tab the alarm reset layout is shown,
			// on the other tabs the search reset text.
			if (currentPageType == PAGE2){
				resetAlarmButton.setVisibility(View.VISIBLE);
				resetButton.setVisibility(View.GONE);
			}
			else{
				resetButton.setVisibility(View.VISIBLE);
				resetAlarmButton.setVisibility(View.GONE);
			}
		}
		
		if (!hasUpdateButton)
			updateButton.setVisibility(View.GONE);
		else
			updateButton.setVisibility(View.VISIBLE);
		
		if (hasNewAlarmButton){
			newAlarmButton.setVisibility(View.VISIBLE);
		}
		else
		{
			newAlarmButton.setVisibility(View.GONE);
		}		
		
		if (hasEditAlarmButton){
			editAlarmButton.setVisibility(View.VISIBLE);
		}
		else
		{
			editAlarmButton.setVisibility(View.GONE);
		}
		
		if (hasAddButton){
			addAlarmButton.setVisibility(View.VISIBLE);
		}
		else
		{
			addAlarmButton.setVisibility(View.GONE);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home: 
			// The up arrow acts as back only away from a root screen; e.g. on page 1 with pageNr1
			// FILTER but filterPageNr BRAND, it goes back to the form, while on the filter form
			// itself it does nothing.
			if ((currentPageType == PAGE1 && (pageNr1 != FILTER || filterPageNr != FILTER))
					|| (currentPageType == PAGE2 && pageNr2 != AUTO_ALARMS_PAGE)
					|| (currentPageType == PAGE3 && pageNr3 != PREMIUM_MAIL_PAGE)
					|| (currentPageType == PAGE4 && pageNr4 != INFO_PAGE))
				onBackPressed();
			break;
		
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	 /**
	  * Steps back one screen in the current tab by setting that tab's index to its parent screen
	  * and rebuilding the tab. On any tab root the app clears ApiManager's shared data, logs an
	  * event and lets the activity finish through the superclass.
	  */
	 @Override
     public void onBackPressed() {
		 
		 switch (currentPageType) {
		 
		 	case PAGE1:
			 	 switch (pageNr1) {
			 	 	case FILTER:
			 	 			 		
			 	 		 switch (filterPageNr) {
						 		case FILTER: //  FilterFragment
						 			currentPageType = PAGE1;
						 			pageNr1 = FILTER;
						 			ApiManager.clearShared();
						 			FlurryAgent.logEvent(context.getResources().getString(R.string.app_finished_launching));
						 			super.onBackPressed();
						 			break;
						 		case BRAND: // BrandFragment
						 			filterPageNr = FILTER;
						 			pagerAdapter.listener.onSwitchToNextFragment();
						 			break;
						 		case MODEL: // ModelFragment
						 			// Leaving the model list marks the brand list as current
						 			// before the model fragment's backPressed runs and the tab is
						 			// rebuilt.
						 			filterPageNr = BRAND;
						 			pagerAdapter.onBackPressedOnModelScreen();
						 			break;
						 	}
			 	 		 break;
			 	 	case RESULT:
			 	 		pageNr1 = FILTER;
			 	 		pagerAdapter.listener.onSwitchToNextFragment();
			 	 		break;
			 	 	case CARDETAILS:
			 	 		pageNr1 = RESULT;
			 	 		pagerAdapter.listener.onSwitchToNextFragment();
			 	 		break;
			 	 	case MAP_PAGE:
			 	 		pageNr1 = CARDETAILS;
			 	 		pagerAdapter.listener.onSwitchToNextFragment();
					break;

				default:
					break;
			}
			 break;
			 
		 	case PAGE2:
				 switch (pageNr2) {
			 	 	case AUTO_ALARMS_PAGE:
			 	 		// currentPageType is set to PAGE1 before finishing, like the other tab
			 	 		// roots.
			 	 		currentPageType = PAGE1;
			 			ApiManager.clearShared();
			 			FlurryAgent.logEvent(context.getResources().getString(R.string.app_finished_launching));
			 			super.onBackPressed();
			 	 		break;
					case NEW_ALARM_PAGE:
				 		switch (alarmsFilterPageNr) {
					 		case 0: //  NewAlarmFragment
					 			pageNr2 = AUTO_ALARMS_PAGE;
					 			pagerAdapter.listener.onSwitchToNextFragment();
					 			break;
					 		case 1: // BrandFragment
					 			alarmsFilterPageNr = 0;
					 			pagerAdapter.listener.onSwitchToNextFragment();
					 			break;
					 		case 2: // ModelFragment
					 			// On the alarms page the model list returns straight to the alarm
					 			// form (sub-screen 0), not to the brand list.
					 			alarmsFilterPageNr = 0;
					 			pagerAdapter.onBackPressedOnModelScreen();
					 			break;
					 	}
					 break;
				case RESULT_ALARM_PAGE:
			 		pageNr2 = AUTO_ALARMS_PAGE;
			 		pagerAdapter.listener.onSwitchToNextFragment();
			 		break;
				case DETAILS_ALARM_PAGE:
			 		pageNr2 = RESULT_ALARM_PAGE;
			 		pagerAdapter.listener.onSwitchToNextFragment();
			 		break;
				
				case MAP_ALARM_PAGE:
					pageNr2 = DETAILS_ALARM_PAGE;
					pagerAdapter.listener.onSwitchToNextFragment();
					break;

				default:
					break;
			}
			 
		 	
			 break;
			 
		 	case PAGE3:
			 	 switch (pageNr3) {
			 	 	case PREMIUM_MAIL_PAGE:
			 	 		currentPageType = PAGE1;
			 			ApiManager.clearShared();
			 			FlurryAgent.logEvent(context.getResources().getString(R.string.app_finished_launching));
			 			super.onBackPressed();
			 	 		break;
			 	 	case DETAILS_PREMIUM_PAGE:
			 	 		pageNr3 = PREMIUM_MAIL_PAGE;
			 	 		pagerAdapter.listener.onSwitchToNextFragment();
			 	 		break;
			 	 	case MAP_PREMIUM_PAGE:
			 	 		pageNr3 = DETAILS_PREMIUM_PAGE;
			 	 		pagerAdapter.listener.onSwitchToNextFragment();
					break;

				default:
					break;
			}
			 
			 break;
		 	case PAGE4:
			 	switch (pageNr4) {
			 		case INFO_PAGE:
				 		currentPageType = PAGE1;
			 			ApiManager.clearShared();
			 			FlurryAgent.logEvent(context.getResources().getString(R.string.app_finished_launching));
			 			super.onBackPressed();
				 	 	break;
			 		case MY_ACCOUNT_PAGE:
			 			// The account screen's back is handled by the fragment itself; pageNr4 is
			 			// not changed here.
			 			pagerAdapter.onBackPressedMyAccountScreen();
			 			break;
			 		case ABOUT_PAGE:
			 			pageNr4 = INFO_PAGE;
			 	 		pagerAdapter.listener.onSwitchToNextFragment();
			 			break;
			 		case CONTACT_US_PAGE:
			 			pageNr4 = INFO_PAGE;
			 	 		pagerAdapter.listener.onSwitchToNextFragment();
			 			break;
			 		case GEVRAAGD_PAGES:
			 			pageNr4 = INFO_PAGE;
			 	 		pagerAdapter.listener.onSwitchToNextFragment();
			 		break;

			 	}
			 	
			 	break;
			 	 
		 }
 
     }

	
	/**
	 * Supplies the four tab pages and remembers the fragment last built for each position so
	 * action-bar buttons can call methods on it. Because getItemPosition returns POSITION_NONE,
	 * every notifyDataSetChanged makes the pager rebuild its pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter  { 
		/**
		 * Provides the fragment shown on each of the four main pages.
		 */
		
		private Fragment fragmentAtPos0;
		private Fragment fragmentAtPos1;
		private Fragment fragmentAtPos2;
		private Fragment fragmentAtPos3;

		/**
		 * One listener shared by every fragment the adapter creates; calling it rebuilds the
		 * current tab.
		 */
		PageListener listener = new PageListener();
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
			
		}

		/**
		 * FragmentPagerAdapter calls getItem only when no fragment for the position is attached,
		 * so after PageListener removes the old one this builds the new screen from the current
		 * indexes and stores it for the helper methods.
		 */
		@Override
		public Fragment getItem(int position) {
			
			switch (position) {
			case PAGE1:
				fragmentAtPos0 = getFragmentPage1();
				return fragmentAtPos0;
			case PAGE2: 
				fragmentAtPos1 = getFragmentPage2();
				return 	fragmentAtPos1;
			case PAGE3:
				fragmentAtPos2 = getFragmentPage3();
				return 	fragmentAtPos2;
			case PAGE4:
				fragmentAtPos3 = getFragmentPage4();
				return 	fragmentAtPos3;

			}
			return null;
		}
		
		@Override
		public int getItemPosition(Object object) {
			
			return POSITION_NONE; // forces the pages to be recreated on notifyDataSetChanged
		}
				

		@Override
		public int getCount() {
			// Show 4 total pages.
			return pageCount;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String titleString = null;
			switch (position) {
			case PAGE1:
				// Tab titles are localized and upper-cased; an unknown position gives a null
				// title.
				titleString = Util.getString("search").toUpperCase();
				break;
			case PAGE2:
				titleString = Util.getString("auto-alarms").toUpperCase();
				break;
			case PAGE3:
				titleString = Util.getString("premium-mail").toUpperCase();
				break;
			case PAGE4:
				titleString = Util.getString("information").toUpperCase();
				break;
			}
			return titleString;
		}

		@Override
		public int getIconResId(int position) {
			int resId = 0;
			switch (position) {
			case PAGE1:
				resId = R.drawable.tab_filter_icon;
				break;
			case PAGE2:
				resId = R.drawable.tab_alarm_icon;
				break;
			case PAGE3:
				resId = R.drawable.tab_mail_icon;
				break;
			case PAGE4:
				resId = R.drawable.tab_info_icon;
				break;
			}
			
			return resId;
		}

		/**
		 * Returns the tab icon, using the selected variant for the current page. For the alarms
		 * tab with a non-zero count, a bold 9sp TextView holding the count is rendered to a bitmap
		 * and drawn into the top-right corner of a copy of the alarm icon; the icon must be a
		 * BitmapDrawable for the cast to work.
		 */
		@Override
		public Drawable getDrawable(int index) {
			Drawable drawable = null;
			switch (index) {
			case PAGE1:
				if (currentPageType == PAGE1)
					drawable = getResources().getDrawable(R.drawable.filter_selected);
				else
					drawable = getResources().getDrawable(R.drawable.filter);
				
				break;
			case PAGE2:	
				if (!alarmsCount.equals("0")){
					Drawable d;
					if (currentPageType == PAGE2)
						d = getResources().getDrawable(R.drawable.alarm_with_number_selected);
					else
						d = getResources().getDrawable(R.drawable.alarm_with_number);
					
					TextView text = new TextView(getApplicationContext());
					
					text.setText(alarmsCount);
					
					text.setTypeface(Typeface.DEFAULT_BOLD);
					text.setTextSize(9F);
					text.setPadding(0, 0, 0, 0);
					text.setGravity(Gravity.CENTER);
					text.setCompoundDrawablePadding(0);
					text.setTop(0);
					text.setIncludeFontPadding(false);
					
					if (currentPageType == PAGE2)
						text.setBackgroundResource(R.drawable.circle_selected);
					else
						text.setBackgroundResource(R.drawable.circle);
					
					text.setTextColor(getResources().getColor(R.color.defaultHoloColor));
					
					
					// Measuring with UNSPECIFIED lets the text take its natural size, and layout
					// gives the view those bounds so the drawing cache has a non-zero size.
					text.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
					text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
					text.setDrawingCacheEnabled(true);
					text.buildDrawingCache();
					Bitmap bitmap = text.getDrawingCache();
					
					Bitmap alarmBitmap = ((BitmapDrawable)d).getBitmap();
					
					// A mutable ARGB_8888 copy is needed because a Canvas can only draw into a
					// mutable bitmap.
					Bitmap mutableBitmap = alarmBitmap.copy(Bitmap.Config.ARGB_8888, true);
					
					Canvas canvas = new Canvas(mutableBitmap);
				    
		            Paint paint = new Paint();
		            paint.setColor(getResources().getColor(R.color.black));
		            paint.setAntiAlias(true);
		            paint.setDither(true);

		            // The badge is scaled 1:1 into the top-right corner, e.g. a 48px wide icon and
		            // a 14x14 badge give the destination rectangle (34, 0, 48, 14).
		            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), 
		            		new Rect(alarmBitmap.getWidth() - bitmap.getWidth(), 0, alarmBitmap.getWidth(), bitmap.getHeight()), 
		            		paint);
		            
		            drawable = new BitmapDrawable(getResources(), mutableBitmap);
				}
				else{
					if (currentPageType == PAGE2)
						drawable = getResources().getDrawable(R.drawable.alarm_with_number_selected);
					else
						drawable = getResources().getDrawable(R.drawable.alarm_with_number);
				}
				break;
			case PAGE3:	
				if (currentPageType == PAGE3)
					drawable = getResources().getDrawable(R.drawable.mail_selected);
				else
					drawable = getResources().getDrawable(R.drawable.mail);

				break;
			case PAGE4:
				if (currentPageType == PAGE4)
					drawable = getResources().getDrawable(R.drawable.info_selected);
				else
					drawable = getResources().getDrawable(R.drawable.info);

				break;
			}
			
			return drawable;
		}
		
		
		/**
		 * Each helper acts only when its tab is current and the stored fragment has the expected
		 * type, so a button press is ignored unless the matching screen is showing.
		 */
		public void resetListOnFilterScreen(){
			if (currentPageType == PAGE1 && fragmentAtPos0 instanceof FilterFragment)
				((FilterFragment) fragmentAtPos0).refreshList();
		}
		
		public void showLoginDialogOnResultScreen(){
			if (currentPageType == PAGE1 && fragmentAtPos0 instanceof ResultFragment)
				((ResultFragment) fragmentAtPos0).login();
		}
		
		public void refreshListOnResultScreen(){
			if (currentPageType == PAGE1 && fragmentAtPos0 instanceof ResultFragment)
				((ResultFragment) fragmentAtPos0).refresh();
		}
		
		public void newAlarmOnAlarmsScreen(){
			// The caller has already set pageNr2 to the new-alarm screen, so switching here
			// replaces the alarm list with the form.
			if (currentPageType == PAGE2 && fragmentAtPos1 instanceof AutoAlarmFragment){
				listener.onSwitchToNextFragment();
			}
		}
		
		public void addAlarmOnNewAlarmsScreen(){
			if (currentPageType == PAGE2 && fragmentAtPos1 instanceof NewAlarmFragment)
				((NewAlarmFragment) fragmentAtPos1).onAddClick();
		}
		
		public void editAlarmOnNewAlarmsScreen(){
			if (currentPageType == PAGE2 && fragmentAtPos1 instanceof NewAlarmFragment)
				((NewAlarmFragment) fragmentAtPos1).onEditClick();
		}
		
		public void activateEditingOptionOnResultScreen(){
			// Toggles editing mode on the alarm result list and keeps editingOptionActivated in
			// step with it.
			if (currentPageType == PAGE2 && fragmentAtPos1 instanceof ResultAlarmFragment)
				if (editingOptionActivated){
					editingOptionActivated = false;
					((ResultAlarmFragment) fragmentAtPos1).deactivateEditingOption();
				}
				else{
					editingOptionActivated = true;
					((ResultAlarmFragment) fragmentAtPos1).activateEditingOption();
				}
		}
		
		public void saveUserDetailsOnMyAccountScreen(){
			if (currentPageType == PAGE4 && fragmentAtPos3 instanceof MyAccountFragment)
				((MyAccountFragment) fragmentAtPos3).saveUserDetails();
		}
		
		public void onBackPressedMyAccountScreen(){
			if (currentPageType == PAGE4 && fragmentAtPos3 instanceof MyAccountFragment)
				((MyAccountFragment) fragmentAtPos3).backPressed();
		}
		
		/**
		 * The model fragment's backPressed runs before the tab is rebuilt, and the rebuild happens
		 * whichever tab is current.
		 */
		public void onBackPressedOnModelScreen(){
			if (currentPageType == PAGE1 && fragmentAtPos0 instanceof ModelFragment)
				((ModelFragment) fragmentAtPos0).backPressed();
			if (currentPageType == PAGE2 && fragmentAtPos1 instanceof ModelFragment)
				((ModelFragment) fragmentAtPos1).backPressed();
			
			pagerAdapter.listener.onSwitchToNextFragment();
		}
		
		public void resetNewAlarmsScreen(){
			if (currentPageType == PAGE2 && fragmentAtPos1 instanceof NewAlarmFragment)
				((NewAlarmFragment) fragmentAtPos1).reset();
		}
		
		
		/**
		 * Rebuilds the current tab in a fixed order: apply its action-bar settings, remove its
		 * current fragment, then notify the adapter and the indicator. Removing the fragment is
		 * what makes getItem run again for the new screen index.
		 */
		public final class PageListener implements PageFragmentListener{
			@Override
			public void onSwitchToNextFragment() {
				switch (currentPageType) {
					case PAGE1:
						page1Settings();
						fragmentManager.beginTransaction().remove(fragmentAtPos0).commit();
						break;
					case PAGE2:
						page2Settings();
						fragmentManager.beginTransaction().remove(fragmentAtPos1).commit();
						break;
					case PAGE3:
						page3Settings();
						fragmentManager.beginTransaction().remove(fragmentAtPos2).commit();
						break;
					case PAGE4:
						page4Settings();
						fragmentManager.beginTransaction().remove(fragmentAtPos3).commit();
						break;
					default:
						break;
				}
				SectionsPagerAdapter.this.notifyDataSetChanged();
				
				// Refreshes tab titles and icons, e.g. the alarm count badge and the
				// selected-state drawables.
				indicator.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Asks for confirmation before logging out; yes calls Util.logout and cancel only dismisses
	 * the dialog.
	 */
	public void createLogoutDialog() {
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(context, 
				R.style.AlertDialogStyle), null)
				
				.setTitle(Util.getString("logout"))
				.setMessage(Util.getString("logout-ask"))
				.setPositiveButton(Util.getString("yes"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Util.logout();
							}
				}).setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		// Styling is applied after show(), since the dialog's buttons exist only once it is shown.
		Util.setHoloButton(dialog);
	}
	
	/**
	 * Sends the chosen notification type to the server off the main thread. Both flags give
	 * BOTH_NOTIF, only push gives PUSH_NOTIF, only e-mail gives EMAIL_NOTIF, and neither gives
	 * NONE.
	 */
	public static class setNotificationTypeTask extends AsyncTask<String, Void, Void>{

		private String data;
		
		@Override
		protected Void doInBackground(String... params) {

			try {
					if (alarmNotifyChecked && emailAlarmsChecked)
					    data = ApiManager.setNotificationType(Util.token, ApiManager.BOTH_NOTIF, Util.language);
					else if (alarmNotifyChecked)
						data = ApiManager.setNotificationType(Util.token, ApiManager.PUSH_NOTIF, Util.language);
					else if (emailAlarmsChecked)
						data = ApiManager.setNotificationType(Util.token, ApiManager.EMAIL_NOTIF, Util.language);
					else
						data = ApiManager.setNotificationType(Util.token, ApiManager.NONE, Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread; an error response opens the token-expired dialog.
			if (data != null && ApiManager.isError(data))
				Util.createTokenExpiredDialog(null);
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	/**
	 * Tracks device orientation and opens the photo viewer when the phone is turned onto its side
	 * while a car details screen with photos is showing.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		switch(event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// The values array is cloned because the framework may reuse the SensorEvent and its
			// array for later readings.
			accelerometer_values = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			magnetic_field_values = event.values.clone();
			break;
		default:
			break;
		} 
		
		if(magnetic_field_values != null && accelerometer_values != null) {
			float[] R = new float[MATRIX_SIZE];
			
			if(SensorManager.getRotationMatrix(R,null,accelerometer_values,magnetic_field_values)) {
				float[] actual_orientation = new float[3];
				// getOrientation fills azimuth, pitch and roll in radians; index 1 (pitch) becomes
				// inclination and index 2 (roll) becomes direction, both in degrees.
				SensorManager.getOrientation(R, actual_orientation);
				float inclination = (float) Math.toDegrees(actual_orientation[1]);
				float direction = (float) Math.toDegrees(actual_orientation[2]);
				
				// Turning the phone sideways on a details screen opens the photo viewer
				if (isFront && ((direction  < 90 && direction > 60) || (direction < -60 && direction > -90)) && inclination > -20 && inclination <= 15 && !carViewPagerIsShowing){
					boolean startImageViewer = false;
					
					// Each tab checks its own selected car: it must exist, have at least one
					// photo, and the first photo must have a non-empty path.
					if (currentPageType == PAGE1 && pageNr1 == CARDETAILS){
						if (selectedCar != null && selectedCar.getPhotos() != null && selectedCar.getPhotos().size() > 0 && !selectedCar.getPhotos().get(0).getPath().equals(""))
							startImageViewer = true;
					}
					
					if (currentPageType == PAGE2 && pageNr2 == DETAILS_ALARM_PAGE){
						if (selectedCarAutoAlarm != null && selectedCarAutoAlarm.getPhotos() != null && selectedCarAutoAlarm.getPhotos().size() > 0 && !selectedCarAutoAlarm.getPhotos().get(0).getPath().equals(""))
							startImageViewer = true;
					}
					
					if (currentPageType == PAGE3 && pageNr3 == DETAILS_PREMIUM_PAGE){
						if (selectedCarPremiumMail != null && selectedCarPremiumMail.getPhotos() != null && selectedCarPremiumMail.getPhotos().size() > 0 && !selectedCarPremiumMail.getPhotos().get(0).getPath().equals(""))
							startImageViewer = true;
					}
					
					if (startImageViewer){
						// The flag is set before starting the viewer so further readings in the
						// same pose do not start a second one.
						carViewPagerIsShowing = true;
						startActivity(new Intent(MainActivity.this, ViewPagerActivity.class));
					}
				}
			}
		}
	}
	
	 @Override
	    public void onResume() {
	        // isFront is switched here and in onPause so only the foreground activity reacts to
	        // rotation.
	        isFront = true;
	        super.onResume();
	    }
	 
	@Override
    public void onPause() {
        isFront = false;
        super.onPause();
    }
	
	/**
	 * Implemented by PageListener; fragments receive it to rebuild the current tab after a screen
	 * index changes.
	 */
	public interface PageFragmentListener {
		public void onSwitchToNextFragment();
	}
	
    /**
     * Nothing is put into the bundle and the superclass is not called, so no view or fragment
     * state is saved, and a recreated activity starts from the indexes set in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	
    }
    
    @Override 
    protected void onDestroy() {
    	ApiManager.clearShared();
    	// Unregisters the listener from every sensor it was registered for, stopping the
    	// accelerometer and magnetic field updates started in onCreate.
    	sensorManager.unregisterListener(this);
    	super.onDestroy();
    }
}
