/*
 * Shows the search filter screen: it fetches settings from the server in the background, builds
 * one row per filter section the server returns, and lets the user pick values in picker dialogs
 * or on the brand page. A server response runs through onPostExecute into createSettings, which
 * rebuilds the rows and records each row's position in the MainActivity index fields (STOCK_LIST,
 * BRAND_MODEL, CAR_BODY and the rest). fillList, the dialogs and the adapter all look rows up
 * through those indexes. Selections are kept in MainActivity statics, and getTextFor turns them
 * into row text. onCreateView must run first, since reload, refreshData and the adapter rely on
 * the progress dialog, row list and adapter it creates.
 */
package eu.garmefen.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.util.ConfigAuto;
import eu.garmefen.util.CustomAlertDialogBuilder;
import eu.garmefen.util.Item;
import eu.garmefen.util.SettingsItem;
import eu.garmefen.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import net.simonvt.numberpicker.NumberPicker;

public class FilterFragment extends Fragment{

	/**
	 * Price picker options: the server values divided by 1000 and formatted with three decimals,
	 * with an "all" entry at index 0. The same list feeds both the min and the max picker.
	 */
	private ArrayList<Item> prices;
	/**
	 * Mileage options, formatted like prices by prepareMileagesLists, with "all" at index 0 and
	 * otherwise in the order the server sent them.
	 */
	private ArrayList<Item> mileages;
	/**
	 * Holds the same Item objects as mileages, but in reverse order, with its own "all" entry at
	 * index 0; it feeds the second mileage picker.
	 */
	private ArrayList<Item> mileagesInv;
	/**
	 * Year, body, transmission and fuel options each get an "all" entry inserted at index 0, so
	 * picker index 0 means no restriction.
	 */
	private ArrayList<Item> years;
	private ArrayList<Item> bodyTypes;
	private ArrayList<Item> transmissionTypes;
	private ArrayList<Item> fuelTypes;

	private ListView listView;
	/**
	 * Static, so it is shared by every instance; onCreateView dismisses the previous one before
	 * replacing it.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * The filter rows, shared through a static field. Their positions are the indexes stored in
	 * MainActivity, so they must only be changed through createSettings, which sets list and
	 * indexes together.
	 */
	public static ArrayList<SettingsItem> items;
	/**
	 * Holds the same list object as items, so rows changed in place show up after
	 * notifyDataSetChanged.
	 */
	public static FilterListAdapter adapter;
	/**
	 * Must be set through setFragmentListener before the result button or the brand/model row is
	 * clicked, since both call it.
	 */
	private MainActivity.PageFragmentListener fragmentListener;
	private Button resultButton;
	/**
	 * The single picker dialog currently open, if any. It is dismissed before a new one is built,
	 * on pause, and before showing results.
	 */
	private AlertDialog dialog;
	/**
	 * Localized row titles, read again on each createSettings so they follow the language just
	 * loaded.
	 */
	private String brandString;
	private String modelString;
	private String brandModelString;
	

	private String carbodyTextString;
	private String priceTextString;
	private String mileageTextString;
	private String yearTextString;
	private String transmissionTextString;
	private String stockTextString;
	private String fuelTypeString;
	private String vatString;



	public static boolean dialogIsShowing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.filter, container, false);

		// The screen is only wired up when the filter page is the current one. Otherwise the bare
		// layout is returned and listView, adapter and the button listener stay unset.
		if(MainActivity.currentPageType==MainActivity.PAGE1 && MainActivity.pageNr1==MainActivity.FILTER){
			MainActivity.currentFragment = this;
			FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.search_screen));
			listView = (ListView)layout.findViewById(R.id.listview);
			
			// The dialog field is static, so a dialog from an earlier view may still be showing
			// and is closed before being replaced.
			if(progressDialog!=null)
				progressDialog.dismiss();

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Every row index starts at -1, meaning absent, so fillList and getView skip each row
			// until createSettings assigns real positions.
			MainActivity.STOCK_LIST = -1;
			MainActivity.BRAND_MODEL = -1;
			MainActivity.FUEL = -1;
			MainActivity.CAR_BODY = -1;
			MainActivity.TRANSMISSION_TYPE = -1;
			MainActivity.MILEAGE = -1;
			MainActivity.PRICE = -1;
			MainActivity.YEAR = -1;
			MainActivity.VAT = -1;

			items = new ArrayList<SettingsItem>();

			// The task finishes later on the UI thread. The adapter created below starts with the
			// empty list and sees the rows once createSettings fills that same list object.
			new getSettingsTask().execute();

			// MainActivity.stockItems may still be null here; getView checks for null, and
			// createSettings passes the fresh list through setStockItems.
			adapter = new FilterListAdapter(getActivity(), items,MainActivity.stockItems);
			listView.setAdapter(adapter);

			resultButton = (Button)layout.findViewById(R.id.result_button);
			resultButton.setText(Util.getString("show-results"));
			resultButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(dialog!=null)
						dialog.dismiss();

					// Clicks do nothing while no rows are loaded, for example after a failed
					// fetch.
					if(items.size()>0){
						if(Util.HaveNetworkConnection(MainActivity.context)){
							// The page index is set to RESULT before the listener is asked to
							// switch pages.
							MainActivity.pageNr1=MainActivity.RESULT;
							fragmentListener.onSwitchToNextFragment();
						} else {
							Util.createNoInternetDialog(MainActivity.context);
						}
					}
				}
			});
			// Lets child views in the rows, such as the radio buttons and the VAT switch, take
			// focus.
			listView.setItemsCanFocus(true);
			// Runs while every index is still -1, so it only notifies the adapter.
			fillList();
		}
		return layout;
	}

	/**
	 * Empties the rows and fetches settings again. It depends on items and progressDialog, which
	 * onCreateView creates.
	 */
	public void reload() {
		items.clear();
		progressDialog.show();
		new getSettingsTask().execute();
	}
	
	/**
	 * Fetches the settings string off the UI thread, then on the UI thread loads the language,
	 * resets shared labels and rebuilds the rows.
	 */
	private class getSettingsTask extends AsyncTask<String, Void, Void>{

		/**
		 * Stays null when the request throws, and onPostExecute treats null as a failure.
		 */
		private String data = null;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The selected stock's id is sent only when selectedStock is a valid index into
				// stockItems; otherwise an empty stock id is sent.
				if(MainActivity.selectedStock!=-1 && MainActivity.stockItems!=null && MainActivity.stockItems.size()>MainActivity.selectedStock){
					String stock = MainActivity.stockItems.get(MainActivity.selectedStock).getId();
					data = ApiManager.getSettings(ConfigAuto.appId, Util.language, stock,Util.getAllTimestamps());
				}
				else
					data = ApiManager.getSettings(ConfigAuto.appId, Util.language, "",Util.getAllTimestamps());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(data!=null && MainActivity.activity!=null){
				String languagesString = ApiManager.getSettingsString(data, "language");
				Util.getLanguage();

				Util.languages = ApiManager.getLanguagesList(languagesString);

				// The server's default language is looked up only when no language is set yet.
				String defaultLanguage = "";
				if(Util.language.equals(""))
					defaultLanguage = ApiManager.getDefaultLanguage(languagesString);

				if(languagesString!=null){
					Util.saveLanguagesObject(languagesString);					
					// If a language is already set, it is just loaded. Otherwise the server
					// default is used, or Util.default_language if the server gives none, and
					// dependent UI is refreshed after loading it.
					if(Util.language!=null && !Util.language.equals("")){
						Util.loadLanguage(Util.language);
						
					} else {
						if(defaultLanguage!=null && !defaultLanguage.equals(""))
							Util.language = defaultLanguage;
						else
							Util.language = Util.default_language;
						
						Util.loadLanguage(Util.language);
						Util.refreshAfterLanguageChanged();
					}
				}

				// These are read after the language is loaded, so the "all" entries and the type
				// list use the chosen language.
				MainActivity.allString = Util.getString("all");
				MainActivity.commercialString = Util.getString("comercial");
				MainActivity.luxuryString = Util.getString("luxury");
				// Clearing empties the old list object for anything still holding it, and a fresh
				// list with ids 0, 1 and 2 replaces it.
				MainActivity.typeOfCars.clear();

				MainActivity.typeOfCars = new ArrayList<Item>(Arrays.asList(new Item("0",MainActivity.allString),
						new Item("1",MainActivity.commercialString),new Item("2",MainActivity.luxuryString)));

				Util.pageSize = ApiManager.getPageSize(data);
				// Runs last so the rows use the labels and allString loaded just above.
				createSettings(data);
			} else {
				if(MainActivity.activity!=null){
					// With no network, the user gets the no-internet dialog; if there is a
					// network, the failure is shown as another problem.
					if(!Util.HaveNetworkConnection(MainActivity.context)){
						if(progressDialog!=null)
							progressDialog.dismiss();
						Util.createNoInternetDialog(MainActivity.context);
					} else {
						Util.createOtherProblemDialog(MainActivity.context);
					}
				}
			}
			// Reached on every path, so the loading dialog closes whether the fetch worked or not.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		if(progressDialog!=null)
			progressDialog.dismiss();
		if(dialog!=null)
			dialog.dismiss();
		super.onPause();
	}

	/**
	 * Recomputes each row's value text from the current selections and redraws the list.
	 */
	public void refreshList(){
		fillList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fetches again without clearing, so the old rows stay visible until createSettings replaces
	 * them. A stock radio button calls it after changing selectedStock.
	 */
	public void refreshData(){
		progressDialog.show();
		new getSettingsTask().execute();
	}


	/**
	 * Writes getTextFor's text into each row whose index is 0 or more. The stock and VAT rows are
	 * not touched, because their views draw from their own state. The indexes must come from the
	 * createSettings call that filled items, or the wrong row gets updated.
	 */
	public void fillList() {
		
		if(MainActivity.BRAND_MODEL>=0)
			items.get(MainActivity.BRAND_MODEL).setValue(getTextFor(MainActivity.BRAND_MODEL));
		
		if(MainActivity.CAR_BODY>=0)
			items.get(MainActivity.CAR_BODY).setValue(getTextFor(MainActivity.CAR_BODY));
		
		if(MainActivity.FUEL>=0)
			items.get(MainActivity.FUEL).setValue(getTextFor(MainActivity.FUEL));
		
		if(MainActivity.TRANSMISSION_TYPE>=0)
			items.get(MainActivity.TRANSMISSION_TYPE).setValue(getTextFor(MainActivity.TRANSMISSION_TYPE));
		
		if(MainActivity.MILEAGE>=0)
			items.get(MainActivity.MILEAGE).setValue(getTextFor(MainActivity.MILEAGE));
		
		if(MainActivity.PRICE>=0)
			items.get(MainActivity.PRICE).setValue(getTextFor(MainActivity.PRICE));
		
		if(MainActivity.YEAR>=0)
			items.get(MainActivity.YEAR).setValue(getTextFor(MainActivity.YEAR));

		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds rows in a fixed order: stock, brand/model, body, fuel, transmission, mileage, price,
	 * year, VAT. A row is added only when the server data has that section, and its index is
	 * newItems.size()-1 right after the add. Example: with one stock, a brand section, no body
	 * section and a fuel section, STOCK_LIST and CAR_BODY become -1, BRAND_MODEL 0 and FUEL 1.
	 */
	public void createSettings(String data) {

		ArrayList<SettingsItem> newItems = new ArrayList<SettingsItem>();

		brandString = Util.getString("brand");
		modelString = Util.getString("model");
		brandModelString = brandString +", "+ modelString;
		carbodyTextString = Util.getString("car-body");
		stockTextString = Util.getString("stock-list");
		fuelTypeString = Util.getString("fuel-type");
		transmissionTextString = Util.getString("transmission");
		mileageTextString = Util.getString("mileage");
		priceTextString = Util.getString("price");
		yearTextString = Util.getString("year");
		vatString = Util.getString("vat");

		String stocksString = ApiManager.getFiltersString(data, "relatie");

		if(stocksString!=null){
			MainActivity.stockItems = ApiManager.getStockList(stocksString);

			// The stock chooser row is shown only when there are at least two stocks. The row has
			// no click listener, because its radio buttons handle input.
			if(MainActivity.stockItems.size()>1){
				adapter.setStockItems(MainActivity.stockItems);
				newItems.add(new SettingsItem(stockTextString, null));
				MainActivity.STOCK_LIST = newItems.size()-1;
			}
			else{
				MainActivity.STOCK_LIST	=-1;
			}
		} else {
			MainActivity.STOCK_LIST=-1;
		}

		// The brand data is kept in MainActivity for the brand page. The row text itself comes
		// from selectedBrand and selectedModel.
		MainActivity.brandString = ApiManager.getFiltersString(data, "brand");

		if(MainActivity.brandString!=null){
			newItems.add(new SettingsItem(brandModelString, onClickBrandModel));
			MainActivity.BRAND_MODEL = newItems.size()-1;
		} else {
			MainActivity.BRAND_MODEL = -1;
		}

		String carbodyString = ApiManager.getFiltersString(data, "body");

		if(carbodyString!=null){
			bodyTypes = ApiManager.getCarBodyType(carbodyString);
			bodyTypes.add(0, new Item("", MainActivity.allString));
			newItems.add(new SettingsItem(carbodyTextString,onClickCarBody));
			MainActivity.CAR_BODY=newItems.size()-1;
		} else {
			MainActivity.CAR_BODY = -1;
		}

		String fuelString = ApiManager.getFiltersString(data, "fuel");

		if(fuelString!=null){
			fuelTypes = ApiManager.getFuelTypes(fuelString);
			fuelTypes.add(0, new Item("", MainActivity.allString));
			newItems.add(new SettingsItem(fuelTypeString,onClickFuelType));
			MainActivity.FUEL=newItems.size()-1;
		} else {
			MainActivity.FUEL = -1;
		}

		String transmissionString = ApiManager.getFiltersString(data, "transmission");

		if(transmissionString!=null){
			transmissionTypes = ApiManager.getTransmissionTypes(transmissionString);
			transmissionTypes.add(0, new Item("", MainActivity.allString));
			newItems.add(new SettingsItem(transmissionTextString,onClickTransmissionType));
			MainActivity.TRANSMISSION_TYPE=newItems.size()-1;
		} else {
			MainActivity.TRANSMISSION_TYPE = -1;
		}

		String mileagesString = ApiManager.getFiltersString(data, "km");

		if(mileagesString!=null){
			// prepareMileagesLists formats these values and builds the reversed list for the
			// second picker.
			mileages = ApiManager.getStrings(mileagesString);
			prepareMileagesLists();
			newItems.add(new SettingsItem(mileageTextString,onClickMileage));
			MainActivity.MILEAGE=newItems.size()-1;
		} else {
			MainActivity.MILEAGE = -1;
		}

		String priceString = ApiManager.getFiltersString(data, "price");

		if(priceString!=null){
			prices = ApiManager.getStrings(priceString);
			//Prilagoditi formatu
			for(int i=0;i<prices.size();i++){
				
				// Example: "25000" becomes 25.0 and then "25.000". Locale.US keeps the dot
				// separator on every device. A value that is not numeric throws
				// NumberFormatException out of createSettings.
				String value = String.format(Locale.US, "%.3f", Float.parseFloat(prices.get(i).getValue())/1000);
			
				prices.get(i).setValue(value);
			}
			// "all" is inserted after formatting, so it is never parsed as a number.
			prices.add(0, new Item("", MainActivity.allString));
			newItems.add(new SettingsItem(priceTextString,onClickPrice));
			MainActivity.PRICE =newItems.size()-1;
		} else {
			MainActivity.PRICE = -1;
		}

		String yearString = ApiManager.getFiltersString(data, "year");

		if(yearString!=null){
			years = ApiManager.getStrings(yearString);
			years.add(0, new Item("", MainActivity.allString));
			newItems.add(new SettingsItem(yearTextString,onClickYear));
			MainActivity.YEAR=newItems.size()-1;
		} else {
			MainActivity.YEAR = -1;
		}
		
		// The VAT row is appended last, and only when at least one other row exists.
		if(newItems.size()>0){
			newItems.add(new SettingsItem(vatString, null));
			MainActivity.VAT=newItems.size()-1;
		}
		
		// The same list object the adapter holds is refilled rather than replaced, so the adapter
		// sees the new rows.
		items.clear();
		items.addAll(newItems);
		// Fills row values using the indexes just assigned.
		fillList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each value is formatted like the prices; for example, "150000" becomes "150.000". The
	 * inverse list shares the same Item objects. "all" is added to it after the reversal so that
	 * it stays first: [a,b,c] gives mileages [all,a,b,c] and mileagesInv [all,c,b,a].
	 */
	public void prepareMileagesLists() {
		for(int i=0;i<mileages.size();i++){
			String value = String.format(Locale.US, "%.3f", Float.parseFloat(mileages.get(i).getValue())/1000);
			mileages.get(i).setValue(value);
		}
		
		mileagesInv = new ArrayList<Item>();
		mileagesInv.addAll(mileages);

		mileages.add(0, new Item("", MainActivity.allString));

		// second picker lists the mileages in descending order
		Collections.reverse(mileagesInv);		
		mileagesInv.add(0, new Item("", MainActivity.allString));
	}
	
	/**
	 * This row opens the brand page instead of a dialog; the page number is set before the
	 * listener switches pages.
	 */
	View.OnClickListener onClickBrandModel = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if(MainActivity.brandString!=null){
				MainActivity.filterPageNr = MainActivity.BRAND;
				fragmentListener.onSwitchToNextFragment();
			}
		}
	};

	/**
	 * Each picker opens only after its option list has been loaded. The row's current index is
	 * passed so the dialog can title itself and update that row.
	 */
	View.OnClickListener onClickCarBody = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(bodyTypes!=null){
				createDialog(MainActivity.CAR_BODY, bodyTypes);
			}
		}
	};

	View.OnClickListener onClickFuelType = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(fuelTypes!=null){
				createDialog(MainActivity.FUEL, fuelTypes);
			}
		}
	};
	
	View.OnClickListener onClickTransmissionType = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(transmissionTypes!=null){
				createDialog(MainActivity.TRANSMISSION_TYPE, transmissionTypes);
			}
		}
	};

	/**
	 * Mileage uses the reversed list for the max picker, while price and year show the same list
	 * in both pickers.
	 */
	View.OnClickListener onClickMileage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mileages!=null){
				createDoubleListDialog(MainActivity.MILEAGE,mileages,mileagesInv);
			}
		}
	};

	View.OnClickListener onClickPrice = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(prices!=null){
				createDoubleListDialog(MainActivity.PRICE,prices,prices);
			}
		}
	};

	View.OnClickListener onClickYear = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(years!=null){
				createDoubleListDialog(MainActivity.YEAR,years,years);
			}
		}
	};

	/**
	 * The picker shows each item's value. The current selection is preselected by matching display
	 * text, and index 0 ("all") remains when the selection is "all" or nothing matches. With
	 * duplicate values, the last match wins. Each list has "all" at index 0, so setMaxValue is
	 * never below 0.
	 */
	public void createDialog(final int typeId, final ArrayList<Item> items){

		View dialogView =  MainActivity.activity.getLayoutInflater().inflate(R.layout.dialog, null);
		final NumberPicker numberPicker = (NumberPicker)dialogView.findViewById(R.id.number_picker);

		final String[] data = new String[items.size()];
		for(int i=0;i<items.size();i++){
			data[i] = items.get(i).getValue();
		}

		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(items.size()-1);
		numberPicker.setDisplayedValues(data);
		// Keeps the picker's text field from taking focus, so values can only be scrolled, not
		// typed.
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Scrolling stops at the first and last entries instead of looping around.
		numberPicker.setWrapSelectorWheel(false);

		if(typeId==MainActivity.CAR_BODY){
			if(!MainActivity.selectedCarBody.getValue().equals(MainActivity.allString)){

				for(int i=0;i<items.size();i++){
					if(items.get(i).getValue().equals(MainActivity.selectedCarBody.getValue()))
						numberPicker.setValue(i);
				}
			}
		} else if(typeId==MainActivity.FUEL){
			if(!MainActivity.selectedFuelType.getValue().equals(MainActivity.allString)){

				for(int i=0;i<items.size();i++){
					if(items.get(i).getValue().equals(MainActivity.selectedFuelType.getValue()))
						numberPicker.setValue(i);
				}
			}
		} else if(typeId==MainActivity.TRANSMISSION_TYPE){
			if(!MainActivity.selectedTransmissionType.getValue().equals(MainActivity.allString)){

				for(int i=0;i<items.size();i++){
					if(items.get(i).getValue().equals(MainActivity.selectedTransmissionType.getValue()))
						numberPicker.setValue(i);
				}
			}
		}

		// Only one picker dialog is kept open at a time.
		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
		// The parameter items hides the field, so the row list is reached as FilterFragment.items.
		// On "done", the picked Item is stored through setValue, and that row's text is rebuilt
		// and redrawn.
		dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),dialogView)
		.setTitle(FilterFragment.items.get(typeId).getName())
		.setPositiveButton(Util.getString("done"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setValue(typeId,items.get(numberPicker.getValue()));
				FilterFragment.items.get(typeId).setValue(getTextFor(typeId));
				adapter.notifyDataSetChanged();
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
	 * Like createDialog, but with two pickers: the first reads from items and is preselected from
	 * the stored minimum, the second reads from items2 and is preselected from the stored maximum.
	 * For mileage, items2 is reversed, so the same value sits at a different index in each picker.
	 */
	public void createDoubleListDialog(final int typeId, final ArrayList<Item> items, final ArrayList<Item> items2){

		View dialogView =  MainActivity.activity.getLayoutInflater().inflate(R.layout.dialog_doublelist, null);
		final NumberPicker numberPicker = (NumberPicker)dialogView.findViewById(R.id.number_picker);

		final String[] data = new String[items.size()];
		for(int i=0;i<items.size();i++){
			data[i] = items.get(i).getValue();
		}
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(items.size()-1);
		numberPicker.setDisplayedValues(data);
		numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker.setWrapSelectorWheel(false);
		
		final NumberPicker numberPicker2 = (NumberPicker)dialogView.findViewById(R.id.number_picker2);

		final String[] data2 = new String[items2.size()];
		for(int i=0;i<items2.size();i++){
			data2[i] = items2.get(i).getValue();
		}
		numberPicker2.setMinValue(0);
		numberPicker2.setMaxValue(items2.size()-1);
		numberPicker2.setDisplayedValues(data2);
		numberPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker2.setWrapSelectorWheel(false);

		// These selections are stored as plain strings, not Items, and are matched directly
		// against the option values.
		if(typeId==MainActivity.PRICE){
			if(!MainActivity.selectedMinPrice.equals(MainActivity.allString)){

				for(int i=0;i<items.size();i++){
					if(items.get(i).getValue().equals(MainActivity.selectedMinPrice))
						numberPicker.setValue(i);
				}
			}
			
			if(!MainActivity.selectedMaxPrice.equals(MainActivity.allString)){
				for(int i=0;i<items2.size();i++){
					if(items2.get(i).getValue().equals(MainActivity.selectedMaxPrice))
						numberPicker2.setValue(i);
				}
			}
			
		} else if(typeId==MainActivity.MILEAGE){
			if(!MainActivity.selectedMinMileage.equals(MainActivity.allString)){

				for(int i=0;i<items.size();i++){
					if(items.get(i).getValue().equals(MainActivity.selectedMinMileage))
						numberPicker.setValue(i);
				}
			}
			
			if(!MainActivity.selectedMaxMileage.equals(MainActivity.allString)){

				for(int i=0;i<items2.size();i++){
					if(items2.get(i).getValue().equals(MainActivity.selectedMaxMileage))
						numberPicker2.setValue(i);
				}
			}
		} else if(typeId==MainActivity.YEAR){
			if(!MainActivity.selectedMinYear.equals(MainActivity.allString)){
				for(int i=0;i<items.size();i++){
					if(items.get(i).getValue().equals(MainActivity.selectedMinYear))
						numberPicker.setValue(i);
				}
			}
			
			if(!MainActivity.selectedMaxYear.equals(MainActivity.allString)){
				for(int i=0;i<items2.size();i++){
					if(items2.get(i).getValue().equals(MainActivity.selectedMaxYear))
						numberPicker2.setValue(i);
				}
			}
		}

		if(dialog!=null && dialog.isShowing())
			dialog.dismiss();
		// On "done", both picked strings go to setValues, which orders them, and then the row text
		// is rebuilt.
		dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,R.style.AlertDialogStyle),dialogView)
		.setTitle(FilterFragment.items.get(typeId).getName())
		.setPositiveButton(Util.getString("done"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {			
				String value1 = items.get(numberPicker.getValue()).getValue();
				String value2 = items2.get(numberPicker2.getValue()).getValue();
				setValues(typeId,value1,value2);
				FilterFragment.items.get(typeId).setValue(getTextFor(typeId));
				adapter.notifyDataSetChanged();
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
	 * Handles only the single-value rows; any other index is ignored. The indexes are distinct, so
	 * at most one branch matches.
	 */
	public void setValue(int typeId, Item value){
		if(typeId==MainActivity.TRANSMISSION_TYPE)
			MainActivity.selectedTransmissionType =value;
		if(typeId==MainActivity.CAR_BODY)
			MainActivity.selectedCarBody=value;
		if(typeId==MainActivity.FUEL)
			MainActivity.selectedFuelType=value;
	}

	/**
	 * Orders the two picks so min ≤ max, whichever picker held which value. Example: mileage picks
	 * "150.000" and "50.000" parse to 150.0 and 50.0, giving min "50.000" and max "150.000". If
	 * either string is not a number, the values are stored in picker order.
	 */
	public void setValues(int typeId, String value1, String value2){
		if(typeId==MainActivity.MILEAGE){

			try{
				float firstValue = Float.parseFloat(value1);
				float secondValue = Float.parseFloat(value2);

				if(firstValue<secondValue){
					MainActivity.selectedMinMileage = value1;
					MainActivity.selectedMaxMileage = value2;
				} else {
					MainActivity.selectedMinMileage = value2;
					MainActivity.selectedMaxMileage = value1;
				}

			} catch(NumberFormatException e){
				MainActivity.selectedMinMileage = value1;
				MainActivity.selectedMaxMileage = value2;
			}
		}

		if(typeId==MainActivity.PRICE){

			try{
				float firstValue = Float.parseFloat(value1);
				float secondValue = Float.parseFloat(value2);

				if(firstValue<secondValue){
					MainActivity.selectedMinPrice = value1;
					MainActivity.selectedMaxPrice = value2;
				} else {
					MainActivity.selectedMinPrice = value2;
					MainActivity.selectedMaxPrice = value1;
				}

			} catch(NumberFormatException e){
				MainActivity.selectedMinPrice = value1;
				MainActivity.selectedMaxPrice = value2;
			}
		}

		if(typeId==MainActivity.YEAR){
			// If either pick matches MainActivity.newString, both bounds are set to it. Otherwise
			// the years are parsed as ints and ordered like mileage.
			if(value1.equals(MainActivity.newString) || value2.equals(MainActivity.newString)){
				MainActivity.selectedMinYear = MainActivity.newString;
				MainActivity.selectedMaxYear = MainActivity.newString;
			} else {
				try{
					int firstValue = Integer.parseInt(value1);
					int secondValue = Integer.parseInt(value2);

					if(firstValue<secondValue){
						MainActivity.selectedMinYear = value1;
						MainActivity.selectedMaxYear = value2;
					} else {
						MainActivity.selectedMinYear = value2;
						MainActivity.selectedMaxYear = value1;
					}

				} catch(NumberFormatException e){
					MainActivity.selectedMinYear = value1;
					MainActivity.selectedMaxYear = value2;
				}
			}
		}
	}

	/**
	 * Turns a row index into its display text. For brand/model, it gives brand and model, or brand
	 * alone when the model is empty. For body, fuel and transmission, it gives the selected value.
	 * Mileage and price give "min-max km" or "min-max euro", or a single value with its unit when
	 * both bounds are equal, and the bare text when that value is "all" or empty. Years give "min
	 * - max" or a single value. Unknown indexes give "". For example, min "50.000" and max
	 * "150.000" give "50.000-150.000 km". The checks run in order, so callers pass only indexes of
	 * 0 or more.
	 */
	public String getTextFor(int typeId){

		return
			typeId==MainActivity.BRAND_MODEL ? 
					(!MainActivity.selectedModel.getValue().equals("") ? MainActivity.selectedBrand.getValue()+" "+MainActivity.selectedModel.getValue() : MainActivity.selectedBrand.getValue())
					:
					(typeId==MainActivity.CAR_BODY ? MainActivity.selectedCarBody.getValue() 
							: 
								(typeId==MainActivity.FUEL ? MainActivity.selectedFuelType.getValue() 
										:
											(typeId==MainActivity.TRANSMISSION_TYPE ? MainActivity.selectedTransmissionType.getValue() 
													: 
														(typeId==MainActivity.MILEAGE ? 
																(MainActivity.selectedMinMileage.equals(MainActivity.selectedMaxMileage) ? 
																		(!MainActivity.selectedMinMileage.equals(MainActivity.allString) && !MainActivity.selectedMinMileage.equals("") ? 
																				MainActivity.selectedMinMileage+" km" 
																				: 
																					MainActivity.selectedMinMileage) 
																				: 
																				MainActivity.selectedMinMileage+"-"+MainActivity.selectedMaxMileage+" km")
																		:
																			(typeId==MainActivity.PRICE ? 
																					(MainActivity.selectedMinPrice.equals(MainActivity.selectedMaxPrice) ? 
																							(!MainActivity.selectedMinPrice.equals(MainActivity.allString) && !MainActivity.selectedMinPrice.equals("") ? 
																									MainActivity.selectedMinPrice+" euro" 
																									: 
																										MainActivity.selectedMinPrice) 
																									: 
																									MainActivity.selectedMinPrice+"-"+MainActivity.selectedMaxPrice+" euro")
																							:
																								(typeId==MainActivity.YEAR ? 
																										(MainActivity.selectedMinYear.equals(MainActivity.selectedMaxYear) ? 
																												MainActivity.selectedMinYear
																												: 
																													MainActivity.selectedMinYear+" - "+MainActivity.selectedMaxYear)
																												:
																													""))))));
	}

	/**
	 * Must be called before any click handler in this fragment needs to switch pages.
	 */
	public void setFragmentListener(MainActivity.PageFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	/**
	 * Draws each row with one of three layouts, chosen by comparing the position with the stock
	 * and VAT indexes. contentView is ignored, so every call inflates a new view.
	 */
	public class FilterListAdapter extends BaseAdapter{

		private LayoutInflater layoutInflater;
		private Context context;
		/**
		 * The same list object as FilterFragment.items.
		 */
		private ArrayList<SettingsItem> items;
		private ArrayList<Item> stockItems;
		/**
		 * Rebuilt each time the stock row is drawn; index i holds the button for stock i.
		 */
		private ArrayList<RadioButton> radioButtons;
		
		public FilterListAdapter(Context context, ArrayList<SettingsItem> items,ArrayList<Item> stockItems){

			this.context = context;
			this.items = items;
			this.stockItems = stockItems;
			layoutInflater = LayoutInflater.from(context);
		}

		public void setStockItems(ArrayList<Item> items){
			stockItems = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {

			View view = null;
			
			if(position==MainActivity.STOCK_LIST){
				view = layoutInflater.inflate(R.layout.stocklist_item, null);

				TextView tv = (TextView)view.findViewById(R.id.text_view1);
				tv.setText(items.get(position).getName());

				RadioGroup rg = (RadioGroup)view.findViewById(R.id.radio_group);
				if(stockItems!=null){
					radioButtons = new ArrayList<RadioButton>();
					for(int i=0;i<stockItems.size();i++){
						final RadioButton radioButton = new RadioButton(context);
						radioButton.setText(stockItems.get(i).getValue());
						radioButton.setTypeface(null, Typeface.BOLD);
						// The button id equals the stock index, so a click stores that index as
						// selectedStock and fetches settings for that stock.
						radioButton.setId(i);
						radioButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								MainActivity.selectedStock = radioButton.getId();
								refreshData();
							}
						});
						radioButtons.add(radioButton);
						rg.addView(radioButtons.get(i));						
					}
					// Bounds are checked against MainActivity.stockItems while the buttons come
					// from this adapter's list. createSettings sets both to the same list.
					if(MainActivity.selectedStock!=-1 && MainActivity.stockItems.size()>MainActivity.selectedStock){
						rg.check(radioButtons.get(MainActivity.selectedStock).getId());
					}
					rg.invalidate();
				}
			} else if(position==MainActivity.VAT){
				view = layoutInflater.inflate(R.layout.vat_item, null);
				TextView tv = (TextView)view.findViewById(R.id.text_view1);
				tv.setText(items.get(position).getName());
				
				final TextView tvReclaimable = (TextView)view.findViewById(R.id.text_view2);
				
				Switch vatSwitch = (Switch)view.findViewById(R.id.switch1);
				// The listener stores the switch state in MainActivity.vatIsChecked and updates
				// the label.
				vatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							MainActivity.vatIsChecked = true;
							tvReclaimable.setText(Util.getString("vat-reclaimable"));
						} else {
							MainActivity.vatIsChecked = false;
							tvReclaimable.setText(Util.getString("vat-not-reclaimable"));
						}
					}
				});
				
				// The label is set directly, because setChecked below fires the listener only when
				// the state actually changes.
				if(MainActivity.vatIsChecked)
					tvReclaimable.setText(Util.getString("vat-reclaimable"));
				else
					tvReclaimable.setText(Util.getString("vat-not-reclaimable"));
				
				vatSwitch.setChecked(MainActivity.vatIsChecked);
				
			} else {
				view = layoutInflater.inflate(R.layout.list_item, null);

				TextView tv = (TextView)view.findViewById(R.id.text_view1);
				tv.setText(items.get(position).getName());

				TextView tv2 = (TextView)view.findViewById(R.id.text_view2);
				tv2.setText(items.get(position).getValue());

				// Generic rows click through the listener stored in their SettingsItem. The stock
				// and VAT rows, whose listeners are null, never reach this branch.
				view.setOnClickListener(items.get(position).getListener());
			}
			
			// The row takes its own clicks, so each row's listener runs instead of the list's
			// item-click handling.
			view.setFocusable(true);
			view.setClickable(true);

			return view;
		}
	}
}
