/*
 * Builds the form for creating or editing a car alarm and sends the chosen filters to the API.
 * onCreateView starts two background loads in parallel: a chain that fetches brands, years, fuel
 * types, mileages and body types one after another, and a separate extras load. The two loads are
 * joined by a pair of flags, so whichever finishes last builds the rows and closes the progress
 * dialog. The current choices live in static fields of MainActivity, shared with other pages, and
 * each filter's position in filterItems is stored back into the static index fields such as
 * BRAND_ALARMS. Picker dialogs write into those shared selections, and the add and edit tasks read
 * them, turn empty or "all" values into "-1", and post the result.
 */
package eu.garmefen.autoalarm;

import static eu.garmefen.app.MainActivity.*;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.app.ApiManager;
import eu.garmefen.app.MainActivity;
import eu.garmefen.app.R;
import eu.garmefen.util.CustomAlertDialogBuilder;
import eu.garmefen.util.Item;
import eu.garmefen.util.LoginDialogCreator.LoginManager;
import eu.garmefen.util.SettingsItem;
import eu.garmefen.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class NewAlarmFragment extends Fragment {
	/**
	 * Filter rows in the order the load chain adds them, so in one load brand is 0, model 1, year
	 * 2, fuel 3, mileage 4, body 5 and car type 6; the static index fields point into this list.
	 */
	private ArrayList<SettingsItem>	filterItems;
	/**
	 * Row views kept at the same indices as filterItems, so a dialog can update one row's text
	 * through filterViews.get(typeId) without rebuilding the list.
	 */
	private ArrayList<View>			filterViews;
	private ArrayList<View>			extraViews;
	/**
	 * Rebuilt with extraViews on each fillList, so position i matches extraItems position i.
	 */
	private ArrayList<CheckBox>		checkBoxes;

	/**
	 * Option lists for the pickers; each list built here gets an "all" entry with an empty id at
	 * index 0.
	 */
	private ArrayList<Item>				extraItems;
	private ArrayList<Item>				fuelTypes;
	private ArrayList<Item>				mileages;
	/**
	 * The same mileage items as mileages in reverse order, again with its own "all" entry first,
	 * used by the second picker.
	 */
	private ArrayList<Item>				mileagesInv;
	private ArrayList<Item>				years;
	private ArrayList<Item>				bodyTypes;

	private LayoutInflater				layoutInflater;
	private ProgressDialog				progressDialog;
	private PageFragmentListener		fragmentListener;

	private LinearLayout						list;
	private LinearLayout						extraList;

	/**
	 * Set by the first of the two parallel loads to end, so the second one knows it is last.
	 */
	private boolean						oneTaskFinished		= false;
	/**
	 * Records that one of the loads failed, so the later one reports the failure instead of
	 * building the list.
	 */
	private boolean						loadFailed		= false;
	/**
	 * Limits the token-expired dialog to once for the life of this fragment.
	 */
	private boolean						tokenExpiredDialogShowedUp		= false;
	
	/**
	 * The picker dialog currently open, if any; kept so it can be closed before another opens,
	 * before sending and on pause.
	 */
	private AlertDialog dialog;
	
	/**
	 * Passed to the token-expired dialog; nothing runs here after the user logs in again.
	 */
	LoginManager loginManager = new LoginManager() {
		
		@Override
		public void afterLogin() {
			//Do nothing 
		}
	};

	/**
	 * OnClick listeners for different type of filters
	 */
	OnClickListener onClickBrand = new OnClickListener() {
		public void onClick(View view) {
			// The index is -1 until the brands load has added the brand row.
			if (BRAND_ALARMS >= 0) {
				MainActivity.alarmsFilterPageNr = 1;
				fragmentListener.onSwitchToNextFragment();
			}
		}
	};
	OnClickListener onClickModel = new OnClickListener() {
		public void onClick(View view) {
			// Models can be picked only once a real brand is chosen, not the "all" entry and not
			// an empty value.
			if (MainActivity.selectedBrandAutoAlarm != null && !MainActivity.selectedBrandAutoAlarm.getValue().equals(allString)
					&& !MainActivity.selectedBrandAutoAlarm.getValue().equals("")) {
				MainActivity.alarmsFilterPageNr = 2;
				fragmentListener.onSwitchToNextFragment();
			} else {
				Util.createSimpleDialog(context, Util.getString("model"), Util.getString("select-brand-first"));
			}
		}
	};
	OnClickListener onClickYear = new OnClickListener() {
		public void onClick(View view) {
			// Both pickers get the same year list, so either end of the range can be chosen in
			// either picker.
			createDoubleListDialog(FABRICATION_DATE_ALARMS, years, years);
		}
	};
	OnClickListener onClickFuelType = new OnClickListener() {
		public void onClick(View view) {
			createDialog(FUEL_TYPE_ALARMS, fuelTypes);
		}
	};
	OnClickListener onClickMileage = new OnClickListener() {
		public void onClick(View view) {
			// The second picker gets the reversed mileage list, so its values run from highest to
			// lowest after the "all" entry.
			createDoubleListDialog(MILEAGE_ALARMS, mileages, mileagesInv);
		}
	};
	OnClickListener onClickCarBody = new OnClickListener() {
		public void onClick(View view) {
			createDialog(CAR_BODY_ALARMS, bodyTypes);
		}
	};
	OnClickListener onClickTypeOfCar = new OnClickListener() {
		public void onClick(View view) {
			createDialog(CAR_TYPE_ALARMS, typeOfCars);
		}
	};

	/**
	 * Does the loading only when the shared page state says the alarm form is showing; in every
	 * other case it returns the bare layout, and the lists, inflater and progress dialog stay
	 * null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View newAlarmView = inflater.inflate(R.layout.new_alarm, null);
		// Load the filter data only when the alarm form page is shown
		if (currentPageType == PAGE2 && pageNr2 == NEW_ALARM_PAGE) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Marks every filter as not loaded yet, so click handlers and fillList skip rows that
			// the new load has not added.
			BRAND_ALARMS = -1;
			MODEL_ALARMS = -1;
			FABRICATION_DATE_ALARMS = -1;
			FUEL_TYPE_ALARMS = -1;
			MILEAGE_ALARMS = -1;
			CAR_BODY_ALARMS = -1;
			CAR_TYPE_ALARMS = -1;

			layoutInflater = LayoutInflater.from(MainActivity.context);

			list = (LinearLayout) newAlarmView.findViewById(R.id.list);
			extraList = (LinearLayout) newAlarmView.findViewById(R.id.extra_list);

			filterItems = new ArrayList<SettingsItem>();
			filterViews = new ArrayList<View>();
			extraViews = new ArrayList<View>();
			checkBoxes = new ArrayList<CheckBox>();

			// The two tasks run in parallel; the brands task starts the rest of the chain itself.
			new getAllBrandsTask().execute();
			new getExtrasTask().execute();
		}
		return newAlarmView;
	}

	/**
	 * Module to add a new alarm with all the settings
	 */
	public void onAddClick() {
		// Closes any open picker first so it does not stay on screen while the request runs.
		if (dialog != null) {
			dialog.dismiss();
		}
		// Relies on onCreateView having made the progress dialog, so it only works after the form
		// was loaded.
		progressDialog.show();
		new newApiAlarmTask().execute(getExtrasString());
	}

	/**
	 * Joins the selected extra ids with "-", with no dash after the last one; for ids "3", "7" and
	 * "12" it gives "3-7-12", and for no selection it gives "".
	 */
	public String getExtrasString() {
		String extras = "";
		for (int i = 0; i < selectedExtras.size(); i++) {
			if (!selectedExtras.get(i).equals("")) {
				if (i == selectedExtras.size() - 1) {
					extras += selectedExtras.get(i);
				} else {
					extras = extras += selectedExtras.get(i) + "-";
				}
			}
		}

		return extras;
	}

	/**
	 * Sends a new alarm. data stays null when the call throws, and onPostExecute treats that as
	 * having no connection.
	 */
	private class newApiAlarmTask extends AsyncTask<String, Void, Void> {
		private String	data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// run the api module with alarm settings and receive one alarm
				// to be added to the alarms list
				String brandId = "", modelId = "", fuelId = "", carBodyId = "", typeOfId = "";

				// Get the alarm settings - Brand, Fuel, etc.
				brandId = getEmptyString(selectedBrandAutoAlarm.getId());
				// An empty id from an "all" entry becomes "-1", which marks that filter as unused.
				modelId = getEmptyString(selectedModelAutoAlarm.getId());
				fuelId = getEmptyString(selectedFuelTypeAutoAlarm.getId());
				carBodyId = getEmptyString(selectedCarBodyAutoAlarm.getId());
				typeOfId = getEmptyString(selectedCarTypeAutoAlarm.getId());

				// The extras string from onAddClick comes in as params[0].
				data = ApiManager.newApiAlarm(Util.token, brandId, modelId, getYear1(), getYear2(), fuelId, getMileage1(),
						getMileage2(), carBodyId, typeOfId, params[0], Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closed before the result is checked, so it goes away on success, on an API error and
			// on a null response alike.
			progressDialog.dismiss();

			if (data != null) {
				if (!ApiManager.isError(data)) {
					// Only a saved alarm leads back to the alarms list; an answer without an error
					// that is not marked as saved leaves the form open without a message.
					if (ApiManager.newApiAlarmSaved(data)) {
						FlurryAgent.logEvent(getResources().getString(R.string.new_alarm_added));
						// to be sure exit to alarms list module
						currentPageType = PAGE2;
						pageNr2 = AUTO_ALARMS_PAGE;
						fragmentListener.onSwitchToNextFragment();
					}
				} else {
					ifExpired(data);
				}
			} else {
				Util.createNoInternetDialog(context);
			}
		}
	}

	/**
	 * Offer alarm for Edit and save settings
	 */

	public void onEditClick() {
		// Same flow as onAddClick, but the request also carries the id of the alarm being edited.
		if (dialog != null) {
			dialog.dismiss();
		}

		progressDialog.show();
		new editAlarmTask().execute(getExtrasString());
	}

	/**
	 * Saves changes to the alarm held in editAlarm; if editAlarm is null nothing is sent, data
	 * stays null, and the no-connection dialog is shown.
	 */
	private class editAlarmTask extends AsyncTask<String, Void, Void> {
		private String	data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// run a function of the api module with all the settings chosen
				// for the exact alarm and send to be saved
				String brandId = "", modelId = "", fuelId = "", carBodyId = "", typeOfId = "";

				// First we get all required properties chosen for the alarm
				if (editAlarm != null) {
					// Read from the same shared selections as a new alarm, so the form must hold
					// the edited alarm's values before saving.
					brandId = getEmptyString(selectedBrandAutoAlarm.getId());
					modelId = getEmptyString(selectedModelAutoAlarm.getId());
					fuelId = getEmptyString(selectedFuelTypeAutoAlarm.getId());
					carBodyId = getEmptyString(selectedCarBodyAutoAlarm.getId());
					typeOfId = getEmptyString(selectedCarTypeAutoAlarm.getId());

					data = ApiManager.editApiAlarm(Util.token, brandId, modelId, getYear1(), getYear2(), fuelId,
							getMileage1(), getMileage2(), carBodyId, typeOfId, params[0], Util.language, editAlarm.getAlarmId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			// edited alarm saved according to the chosen settings
			if (data != null) {
				if (!ApiManager.isError(data)) {
					if (ApiManager.requestStatusOk(data)) {
						FlurryAgent.logEvent(getResources().getString(R.string.alarm_edited));
						// Unlike the add task, only pageNr2 changes here; currentPageType is left
						// as it is.
						pageNr2 = AUTO_ALARMS_PAGE;
						fragmentListener.onSwitchToNextFragment();
					}
				} else {
					ifExpired(data);
				}
			} else {
				Util.createNoInternetDialog(context);
			}
		}
	}

	/**
	 * Empty; relogin is handled through loginManager instead.
	 */
	public void afterRelog() {
		
	}
	
	/**
	 * Called for any error answer, but it acts only when the error is a login error; other errors
	 * get no message.
	 */
	public void ifExpired(String data) {
		if (tokenExpiredDialogShowedUp) {
			return;
		}

		//if error is because token is expired offer a dialog message
		if (ApiManager.isLoginError(data)) {
			// Also closes the progress dialog so the login prompt is not left behind it.
			progressDialog.dismiss();
			Util.createTokenExpiredDialog(loginManager);
    		tokenExpiredDialogShowedUp = true;
		}
	}

	/**
	 * Read different properties and offer them to fill the list in the UI
	 * (Brand, Model, Mileage, etc.)
	 */

	public void fillList() {
		// When creating a new alarm or we edit it settings
		if (BRAND_ALARMS >= 0) {
			// Each row takes its text from the shared selections, so values picked on other pages,
			// such as brand and model, show up here; rows not loaded yet have index -1 and are
			// skipped.
			filterItems.get(BRAND_ALARMS).setValue(getTextFor(BRAND_ALARMS));
		}
		if (MODEL_ALARMS >= 0) {
			filterItems.get(MODEL_ALARMS).setValue(getTextFor(MODEL_ALARMS));
		}
		if (FABRICATION_DATE_ALARMS >= 0) {
			filterItems.get(FABRICATION_DATE_ALARMS).setValue(getTextFor(FABRICATION_DATE_ALARMS));
		}
		if (FUEL_TYPE_ALARMS >= 0) {
			filterItems.get(FUEL_TYPE_ALARMS).setValue(getTextFor(FUEL_TYPE_ALARMS));
		}
		if (MILEAGE_ALARMS >= 0) {
			filterItems.get(MILEAGE_ALARMS).setValue(getTextFor(MILEAGE_ALARMS));
		}
		if (CAR_BODY_ALARMS >= 0) {
			filterItems.get(CAR_BODY_ALARMS).setValue(getTextFor(CAR_BODY_ALARMS));
		}
		if (CAR_TYPE_ALARMS >= 0) {
			filterItems.get(CAR_TYPE_ALARMS).setValue(getTextFor(CAR_TYPE_ALARMS));
		}

		// Both the views and the layout are cleared, so calling this again does not add duplicate
		// rows.
		filterViews.clear();
		list.removeAllViews();

		// Each row gets a divider after it, and only the first row gets a 15dp top margin.
		for (int i = 0; i < filterItems.size(); i++) {
			View filterView = getFilterView(filterItems.get(i));
			filterViews.add(filterView);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				params.setMargins(0, Util.convertDpToPixel(15, context), 0, 0);
			}
			filterView.setLayoutParams(params);
			list.addView(filterView);

			View divider = layoutInflater.inflate(R.layout.divider, null);
			list.addView(divider);
		}

		// Null until the extras task succeeds, in which case only the filter rows are built.
		if (extraItems != null) {
			extraViews.clear();
			extraList.removeAllViews();
			checkBoxes.clear();

			// getExtraView adds one checkbox per call, so checkBoxes.get(i) below is the checkbox
			// of item i.
			for (int i = 0; i < extraItems.size(); i++) {
				View extraView = getExtraView(extraItems.get(i));
				extraViews.add(extraView);
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				extraView.setLayoutParams(params);
				extraList.addView(extraView);

				View divider = layoutInflater.inflate(R.layout.divider, null);
				// Only the last divider gets 60dp of bottom padding, leaving space below the final
				// extra.
				if (i == extraItems.size() - 1) {
					divider.setPadding(0, 0, 0, Util.convertDpToPixel(60, context));
				}
				extraList.addView(divider);

				// check if already selected or not
				if (selectedExtras != null && selectedExtras.contains(extraItems.get(i).getId())) {
					// Checking it runs the listener, but the id is already in selectedExtras, so
					// no duplicate is added.
					checkBoxes.get(i).setChecked(true);
				}
			}
		}
	}

	/**
	 * Maps a row index to its display text by comparing it with the shared index fields; an index
	 * that matches none of them gives "".
	 */
	public String getTextFor(int type) {
		String text = "";
		if (type == BRAND_ALARMS) {
			text = selectedBrandAutoAlarm.getValue();
		} else if (type == MODEL_ALARMS) {
			text = selectedModelAutoAlarm.getValue();
		} else if (type == FABRICATION_DATE_ALARMS) {
			// Years show one value when both ends match, else "min - max", for example "2010 -
			// 2015".
			text = selectedMinYearAutoAlarm.equals(selectedMaxYearAutoAlarm) ? selectedMinYearAutoAlarm : selectedMinYearAutoAlarm
					+ " - " + selectedMaxYearAutoAlarm;
		} else if (type == MILEAGE_ALARMS) {
			// Mileage with equal ends shows "150.000 km", unless the value is the "all" entry or
			// empty, which is shown without a unit; different ends give "50.000-150.000 km".
			text = (selectedMinMileageAutoAlarm.equals(selectedMaxMileageAutoAlarm) ? (!selectedMinMileageAutoAlarm
					.equals(allString) && !selectedMinMileageAutoAlarm.equals("")) ? selectedMinMileageAutoAlarm + " km"
					: selectedMinMileageAutoAlarm : selectedMinMileageAutoAlarm + "-" + selectedMaxMileageAutoAlarm + " km");
		} else if (type == FUEL_TYPE_ALARMS) {
			text = selectedFuelTypeAutoAlarm.getValue();
		} else if (type == CAR_BODY_ALARMS) {
			text = selectedCarBodyAutoAlarm.getValue();
		} else if (type == CAR_TYPE_ALARMS) {
			text = selectedCarTypeAutoAlarm.getValue();
		}
		return text;
	}

	/**
	 * Must be set before any row click or task result, since all of them move pages through this
	 * listener.
	 */
	public void setFragmentListener(PageFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	/**
	 * Clears the selected extras, reloads the alarm being edited and refills
	 * the list
	 */
	public void reset() {
		// Unchecking first also removes those ids from selectedExtras through the checkbox
		// listeners, before the rows are rebuilt.
		resetExtraList();

		// if editing check to get which alarm needs to be edited
		ifEditingAlarm();
		fillList();
	}

	public void hasNoInternet() {
		// This uses the same join flag as the loaders. The first failing or finishing task only
		// sets it, so the no-internet dialog appears when the second task ends, failed or not.
		loadFailed = true;
		if (oneTaskFinished) {
			progressDialog.dismiss();
			Util.createNoInternetDialog(context);
		} else {
			oneTaskFinished = true;
		}
	}

	/**
	 * This gets the list of all brands from the API module
	 */
	private class getAllBrandsTask extends AsyncTask<String, Void, Void> {
		/**
		 * Raw API answer; null when the request threw.
		 */
		private String	data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				data = ApiManager.getAllBrandsRequest(Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Brand and model rows are added together, but only the brand answer is kept, in
			// brandStringAlarms, for the brand page to use.
			if (data != null) {
				filterItems.add(new SettingsItem(Util.getString("brand"), onClickBrand));
				// Each index is read right after its add, so it is the position of the row just
				// added.
				BRAND_ALARMS = filterItems.size() - 1;
				brandStringAlarms = data;

				filterItems.add(new SettingsItem(Util.getString("model"), onClickModel));
				MODEL_ALARMS = filterItems.size() - 1;

				// Starts the next step only on success, so a failure stops the whole chain at this
				// point.
				new getYearsTask().execute();
			} else {
				hasNoInternet();
			}
		}
	}

	/**
	 * This gets the list of years from the API module
	 */
	private class getYearsTask extends AsyncTask<String, Void, Void> {
		private String	data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// run a function of the api module to begin to search and
				// receive request
				data = ApiManager.getYears(Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data != null) {
				// The parsed years get an "all" entry first, which the year getters later send as
				// "-1".
				years = ApiManager.getStrings(data);
				years.add(0, new Item("", allString));
				filterItems.add(new SettingsItem(Util.getString("fabrication-date"), onClickYear));
				FABRICATION_DATE_ALARMS = filterItems.size() - 1;

				// Next link in the chain; the years row now sits at the index stored above.
				new getFuelTypesTask().execute();
			} else {
				hasNoInternet();
			}
		}
	}

	/**
	 * This gets the list of fuel types from the API module
	 */

	private class getFuelTypesTask extends AsyncTask<String, Void, Void> {
		private String	data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// run a function of the api module to begin to search to
				// retrieve the list of fuel types
				data = ApiManager.getFuelTypesRequest(Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data != null) {
				// The same "all" entry is added at index 0 so the fuel filter can be left unset.
				fuelTypes = ApiManager.getFuelTypes(data);
				fuelTypes.add(0, new Item("", allString));
				filterItems.add(new SettingsItem(Util.getString("fuel-type"), onClickFuelType));
				FUEL_TYPE_ALARMS = filterItems.size() - 1;

				new getMileagesTask().execute();
			} else {
				hasNoInternet();
			}
		}
	}

	/**
	 * This gets the list of all possible mileage values from the API module
	 */

	private class getMileagesTask extends AsyncTask<String, Void, Void> {
		private String	data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// run a function of the api module to begin to search to
				// retrieve the different list of mileage values
				data = ApiManager.getMileages(Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data != null) {
				// Values come in as plain numbers and are scaled for display before the row is
				// added.
				mileages = ApiManager.getStrings(data);
				prepareMileagesLists();
				filterItems.add(new SettingsItem(Util.getString("mileage"), onClickMileage));
				MILEAGE_ALARMS = filterItems.size() - 1;

				new getCarBodyTypeTask().execute();
			} else {
				hasNoInternet();
			}
		}
	}

	/**
	 * Turns each mileage into thousands with three decimals and builds the reversed copy; for
	 * example "150000" becomes 150000 / 1000 = 150.0 and is shown as "150.000".
	 */
	public void prepareMileagesLists() {
		for (int i = 0; i < mileages.size(); i++) {
			String value = mileages.get(i).getValue();
			// Locale.US fixes the separator as ".", which getMileage1 and getMileage2 strip again
			// to send "150000".
			String newValue = String.format(Locale.US, "%.3f", (Float.parseFloat(value) / 1000));
			mileages.get(i).setValue(newValue);
		}
		// Copied after the values are rewritten, so both lists hold the same scaled items.
		mileagesInv = new ArrayList<Item>();
		mileagesInv.addAll(mileages);

		// "all" is added to each list on its own, after the copy, so the reverse does not move it
		// to the end.
		mileages.add(0, new Item("", allString));
		Collections.reverse(mileagesInv);
		mileagesInv.add(0, new Item("", allString));
	}

	/**
	 * This gets the list of body types from the API module
	 */
	private class getCarBodyTypeTask extends AsyncTask<String, Void, Void> {
		private String	data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// run a function of the api module to begin to search to
				// retrieve the list of body types
				data = ApiManager.getCarBodyTypeRequest(Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data != null) {
				// Body types get the same leading "all" entry as the other lists.
				bodyTypes = ApiManager.getCarBodyType(data);
				bodyTypes.add(0, new Item("", allString));
				filterItems.add(new SettingsItem(Util.getString("car-body"), onClickCarBody));
				CAR_BODY_ALARMS = filterItems.size() - 1;

				// The car type row uses typeOfCars, which this class never loads, so the row is
				// added here with no request of its own.
				filterItems.add(new SettingsItem(Util.getString("car-type"), onClickTypeOfCar));
				CAR_TYPE_ALARMS = filterItems.size() - 1;

				// The brand chain and the extras task run side by side, and oneTaskFinished joins
				// them. Whichever finishes first only sets the flag, and the second one builds the
				// list and closes the progress dialog, or reports the first one's failure.
				if (loadFailed) {
					hasNoInternet();
				} else if (oneTaskFinished) {
					fillList();
					progressDialog.dismiss();
				} else {
					oneTaskFinished = true;
				}
			} else {
				hasNoInternet();
			}
		}
	}

	/**
	 * Shows a one-wheel picker over items; the picked position is also the index into items, so
	 * the wheel runs from 0 to size - 1.
	 */
	public void createDialog(final int typeId, final ArrayList<Item> items) {
		LayoutInflater inflater = MainActivity.activity.getLayoutInflater();
		final View dialogUI = inflater.inflate(R.layout.dialog, null);

		final NumberPicker picker = (NumberPicker) dialogUI.findViewById(R.id.number_picker);
		// The wheel shows the item texts instead of numbers.
		String[] newArray = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			newArray[i] = items.get(i).getValue();
		}

		picker.setMinValue(0);
		// An empty items list gives a max of -1, so items must hold at least the "all" entry.
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(newArray);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);

		// Only one picker dialog is tracked at a time, so the old one is closed before the field
		// is replaced.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(context, R.style.AlertDialogStyle), dialogUI)
				.setTitle(filterItems.get(typeId).getName()).setPositiveButton(Util.getString("done"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// setValue only stores fuel, body and car type; any other index changes
						// nothing.
						setValue(typeId, items.get(picker.getValue()));
						SettingsItem settingsItem = filterItems.get(typeId);
						settingsItem.setValue(getTextFor(typeId));
						// Updates the row text in place, and relies on filterViews matching
						// filterItems positions.
						setFilterValue(filterViews.get(typeId), getTextFor(typeId));
						dialog.dismiss();
					}
				}).setNegativeButton(Util.getString("back"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();

		dialog.show();
		Util.setHoloButton(dialog);
	}

	/**
	 * Same as createDialog but with two wheels, one for each end of a range; the two lists may
	 * differ in length and order.
	 */
	public void createDoubleListDialog(final int typeId, final ArrayList<Item> items, final ArrayList<Item> items2) {
		LayoutInflater inflater = MainActivity.activity.getLayoutInflater();
		final View dialogUI = inflater.inflate(R.layout.dialog_doublelist, null);

		final NumberPicker picker = (NumberPicker) dialogUI.findViewById(R.id.number_picker);
		String[] newArray = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			newArray[i] = items.get(i).getValue();
		}

		picker.setMinValue(0);
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(newArray);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);

		// The second wheel is set up separately, with its own range from its own list.
		final NumberPicker picker2 = (NumberPicker) dialogUI.findViewById(R.id.number_picker2);
		String[] newArray2 = new String[items2.size()];
		for (int i = 0; i < items2.size(); i++) {
			newArray2[i] = items2.get(i).getValue();
		}

		picker2.setMinValue(0);
		picker2.setMaxValue(items2.size() - 1);
		picker2.setDisplayedValues(newArray2);
		picker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker2.setWrapSelectorWheel(false);

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(context, R.style.AlertDialogStyle), dialogUI)
				.setTitle(filterItems.get(typeId).getName()).setPositiveButton(Util.getString("done"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Sends the texts, not the items, because range filters store strings.
						String value1 = items.get(picker.getValue()).getValue();
						String value2 = items2.get(picker2.getValue()).getValue();
						setValues(typeId, value1, value2);
						SettingsItem settingsItem = filterItems.get(typeId);
						settingsItem.setValue(getTextFor(typeId));
						setFilterValue(filterViews.get(typeId), getTextFor(typeId));
						dialog.dismiss();
					}
				}).setNegativeButton(Util.getString("back"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();

		dialog.show();
		Util.setHoloButton(dialog);
	}

	/**
	 * Stores a single-choice pick in the shared selection for that filter; each check is separate,
	 * so an index matching more than one field would set each of them.
	 */
	public void setValue(int typeId, Item value) {
		if (typeId == FUEL_TYPE_ALARMS) {
			selectedFuelTypeAutoAlarm = value;
		}
		if (typeId == CAR_BODY_ALARMS) {
			selectedCarBodyAutoAlarm = value;
		}
		if (typeId == CAR_TYPE_ALARMS) {
			selectedCarTypeAutoAlarm = value;
			Log.d("***", value.getId() + " " + value.getValue());
		}

	}

	/**
	 * Stores a range with the smaller end first, whichever wheel each value came from.
	 */
	public void setValues(int typeId, String value1, String value2) {
		if (typeId == FABRICATION_DATE_ALARMS) {
			// If either end is newString, both ends are set to newString.
			if (!value1.equals(newString) && !value2.equals(newString)) {
				try {
					int year1 = Integer.parseInt(value1);
					int year2 = Integer.parseInt(value2);

					// For "2015" and "2010" this stores min "2010" and max "2015"; equal years
					// land in the else branch with the same result.
					if (year1 < year2) {
						selectedMinYearAutoAlarm = value1;
						selectedMaxYearAutoAlarm = value2;
					} else {
						selectedMinYearAutoAlarm = value2;
						selectedMaxYearAutoAlarm = value1;
					}
				} catch (NumberFormatException e) {
					// A value that is not a number, such as the "all" entry, keeps the order the
					// wheels gave.
					selectedMinYearAutoAlarm = value1;
					selectedMaxYearAutoAlarm = value2;
				}
			} else {
				selectedMinYearAutoAlarm = newString;
				selectedMaxYearAutoAlarm = newString;
			}
		}

		// Mileage texts such as "150.000" parse as 150.0, so "150.000" and "50.000" give min
		// "50.000" and max "150.000".
		if (typeId == MILEAGE_ALARMS) {
			try {
				float mileage1 = Float.parseFloat(value1);
				float mileage2 = Float.parseFloat(value2);
				if (mileage1 < mileage2) {
					selectedMinMileageAutoAlarm = value1;
					selectedMaxMileageAutoAlarm = value2;
				} else {
					selectedMinMileageAutoAlarm = value2;
					selectedMaxMileageAutoAlarm = value1;
				}
			} catch (NumberFormatException e) {
				// Non-numeric picks, such as the "all" entry, are stored as picked, with no
				// reordering.
				selectedMinMileageAutoAlarm = value1;
				selectedMaxMileageAutoAlarm = value2;
			}
		}
	}

	/**
	 * Function which returns the filter view which needs to be added to the
	 * list, the view has property and value
	 * 
	 */

	public View getFilterView(SettingsItem settings) {
		// Builds a two-text row with the filter name and its current value; clicking it runs that
		// filter's handler.
		View filterView = layoutInflater.inflate(R.layout.list_item, null);

		TextView textView1 = (TextView) filterView.findViewById(R.id.text_view1);
		textView1.setText(settings.getName());
		TextView textView2 = (TextView) filterView.findViewById(R.id.text_view2);
		textView2.setText(settings.getValue());
		filterView.setOnClickListener(settings.getListener());

		return filterView;
	}

	/**
	 * Changes only the value text of an existing row, leaving its name and click handler as they
	 * are.
	 */
	public void setFilterValue(View filterView, String value) {
		TextView textView2 = (TextView) filterView.findViewById(R.id.text_view2);
		textView2.setText(value);
	}

	/**
	 * Load all the extras for the Alarm
	 */
	private class getExtrasTask extends AsyncTask<String, Void, Void> {
		private String	data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// run a function of the api module to begin to search to
				// retrieve the complete list of extras list
				data = ApiManager.getExtras(Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success the extras list is stored before the join check, so fillList can use it.
			if (data != null) {
				extraItems = ApiManager.getExtrasList(data);

				// Same join as the end of the brand chain: a failure in the other load wins over
				// building the list, and the first to finish only sets the flag.
				if (loadFailed) {
					hasNoInternet();
				} else if (oneTaskFinished) {
					fillList();
					progressDialog.dismiss();
				} else {
					oneTaskFinished = true;
				}
			} else {
				hasNoInternet();
			}
		}
	}

	/**
	 * Function which returns the checkbox view which needs to be added to the
	 * extras list (we have lots of extras and we need to be selected)
	 * 
	 */

	public View getExtraView(final Item item) {
		// Adds the checkbox to checkBoxes on each call, so callers must clear that list before
		// rebuilding.
		View extraView = layoutInflater.inflate(R.layout.extra_list_item, null);
		TextView textView = (TextView) extraView.findViewById(R.id.textview);
		CheckBox checkBox = (CheckBox) extraView.findViewById(R.id.checkbox);
		checkBoxes.add(checkBox);

		// Sets the start state before the listener is attached, so this check does not change
		// selectedExtras.
		if (selectedExtras.contains(item.getId())) {
			checkBox.setChecked(true);
		}

		textView.setText(item.getValue());

		// Keeps selectedExtras in step with the box, with no duplicates on check and no change on
		// uncheck if the id is absent.
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					if (!selectedExtras.contains(item.getId())) {
						selectedExtras.add(item.getId());
					}
				} else if (selectedExtras.contains(item.getId())) {
					selectedExtras.remove(item.getId());
				}
			}
		});

		return extraView;
	}

	/**
	 * Uncheck all the extras checkboxes
	 */
	public void resetExtraList() {
		// Only reaches the checkboxes currently built; each uncheck removes its id through the
		// listener.
		for (int i = 0; i < checkBoxes.size(); i++) {
			checkBoxes.get(i).setChecked(false);
		}
	}

	/**
	 * Verify all the Filters selected - if one filter is not chosen we put it
	 * to the '-1' value
	 */

	public String getYear1() {
		// Turns the "all" entry or an empty value into "-1", meaning no lower year limit.
		return (!selectedMinYearAutoAlarm.equals(allString) && !selectedMinYearAutoAlarm.equals("")) ? selectedMinYearAutoAlarm
				: "-1";
	}

	public String getYear2() {
		return (!selectedMaxYearAutoAlarm.equals(allString) && !selectedMaxYearAutoAlarm.equals("")) ? selectedMaxYearAutoAlarm
				: "-1";
	}

	public String getMileage1() {
		// Removes "." and "," to undo the display scaling, so "150.000" is sent as "150000"; "all"
		// or empty becomes "-1".
		return (!selectedMinMileageAutoAlarm.equals(allString) && !selectedMinMileageAutoAlarm.equals("")) ? selectedMinMileageAutoAlarm
				.replace(",", "").replace(".", "") : "-1";
	}

	public String getMileage2() {
		return (!selectedMaxMileageAutoAlarm.equals(allString) && !selectedMaxMileageAutoAlarm.equals("")) ? selectedMaxMileageAutoAlarm
				.replace(",", "").replace(".", "") : "-1";
	}

	/**
	 * Ids from "all" entries are empty, and the API receives "-1" for them instead.
	 */
	public String getEmptyString(String st) {
		return st.equals("") ? "-1" : st;
	}
	
	/**
	 * Closes an open picker so it does not stay on screen while the fragment is paused.
	 */
	@Override
	public void onPause() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onPause();
	}

}
