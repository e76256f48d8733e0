/*
 * Shows a paged list of cars matching the search criteria stored in MainActivity's static fields,
 * and opens a car's details when a row is tapped. onCreateView copies those criteria into string
 * fields and starts getCarsTask, which fetches every matching car id. getNextPageCars then sends
 * the next slice of ids to getFilteredCarsTask, which appends the returned cars to the list behind
 * the static adapter. The adapter asks for further pages through carListManager. A tap loads
 * details through getCarDetailsTask when a token exists and asks for a login otherwise;
 * afterLoggedIn then resumes whichever step was waiting. All tasks share one ProgressDialog.
 */
package eu.garmefen.app;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.util.Car;
import eu.garmefen.util.CarListAdapter;
import eu.garmefen.util.ConfigAuto;
import eu.garmefen.util.CustomAlertDialogBuilder;
import eu.garmefen.util.LoginDialogCreator;
import eu.garmefen.util.Util;

import java.util.ArrayList;

public class ResultFragment extends Fragment {

	/**
	 * Static, so refresh() and every task update whichever adapter the latest onCreateView
	 * created.
	 */
	private static CarListAdapter adapter;

	private ArrayList<Car> cars;

	private ListView listView;

	public static String CAR_ID = "carid";

	private MainActivity.PageFragmentListener fragmentListener;

	/**
	 * Comma-joined ids of the current page, built by getNextPageCars and read by
	 * getFilteredCarsTask.
	 */
	private String carIds;

	/**
	 * Empty string means no restriction for that criterion; each value is passed unchanged to
	 * ApiManager.filter.
	 */
	private String brand = "", model = "", carbody = "", fuel = "", transmission = "",

	price1 = "", price2 = "", mileage1 = "", mileage2 = "", year1 = "", year2 = "", vat = "", stock = "";

	/**
	 * Every id matching the search, in server order; cars holds the details of a prefix of it.
	 */
	private ArrayList<String> carIdsArray;

	private ProgressDialog progressDialog;

	private LoginDialogCreator loginDialogCreator;

	/**
	 * -1 means no row has been tapped, so afterLoggedIn does not reopen a car's details.
	 */
	public int selectedCarPosition;

	/**
	 * Static bounds, inclusive at both ends, of the id slice last requested.
	 */
	public static int fromCar, toCar;
	
	private ResultManager resultManager;

	CarListAdapter.CarListManager carListManager = new CarListAdapter.CarListManager() {

		@Override
		public void getNextPage() {
			getNextPageCars();
		}
	};

	LoginDialogCreator.LoginManager loginManager = new LoginDialogCreator.LoginManager() {

		@Override
		public void afterLogin() {

			afterLoggedIn();
		}

	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.result_screen, container, false);

		
		Log.d("Result fragment", " ");
		
		
		// Loading only happens when page 1 is on the results step; otherwise the bare layout is
		// returned and cars, listView and progressDialog stay unset.
		if (MainActivity.currentPageType == MainActivity.PAGE1 && MainActivity.pageNr1 == MainActivity.RESULT) {
			FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.search_results_screen));
			selectedCarPosition = -1;

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			progressDialog.show();
			// Back presses cannot close the dialog, so it stays up until a task dismisses it.
			progressDialog.setCancelable(false);

			loginDialogCreator = new LoginDialogCreator();
			loginDialogCreator.setLoginManager(loginManager);

			brand = MainActivity.selectedBrand.getId();
			model = MainActivity.selectedModel.getId();
			if (MainActivity.selectedStock != -1 && MainActivity.stockItems != null
					&& MainActivity.stockItems.size() > MainActivity.selectedStock)
				stock = MainActivity.stockItems.get(MainActivity.selectedStock).getId();
			if (!MainActivity.selectedCarBody.getValue().equals(MainActivity.allString))
				carbody = MainActivity.selectedCarBody.getId();
			else
				carbody = "";

			if (!MainActivity.selectedFuelType.getValue().equals(MainActivity.allString))
				fuel = MainActivity.selectedFuelType.getId();
			else
				fuel = "";

			if (!MainActivity.selectedTransmissionType.getValue().equals(MainActivity.allString))
				transmission = MainActivity.selectedTransmissionType.getId();
			else
				transmission = "";

			// Thousand separators are stripped so the server gets plain digits, e.g. "10,000"
			// becomes "10000" and "1.500" becomes "1500".
			if (!MainActivity.selectedMinMileage.equals(MainActivity.allString))
				mileage1 = MainActivity.selectedMinMileage.replace(",", "").replace(".", "");
			else
				mileage1 = "";
			if (!MainActivity.selectedMaxMileage.equals(MainActivity.allString))
				mileage2 = MainActivity.selectedMaxMileage.replace(",", "").replace(".", "");
			else
				mileage2 = "";

			if (!MainActivity.selectedMinPrice.equals(MainActivity.allString))
				price1 = MainActivity.selectedMinPrice.replace(",", "").replace(".", "");
			else
				price1 = "";
			if (!MainActivity.selectedMaxPrice.equals(MainActivity.allString))
				price2 = MainActivity.selectedMaxPrice.replace(",", "").replace(".", "");
			else
				price2 = "";

			if (!MainActivity.selectedMinYear.equals(MainActivity.allString))
				year1 = MainActivity.selectedMinYear;
			else
				year1 = "";
			if (!MainActivity.selectedMaxYear.equals(MainActivity.allString))
				year2 = MainActivity.selectedMaxYear;
			else
				year2 = "";

			// The VAT checkbox is sent as the flag "1" or "0".
			if (MainActivity.vatIsChecked)
				vat = "1";
			else
				vat = "0";

			cars = new ArrayList<Car>();

			listView = (ListView) view.findViewById(R.id.filtered_listview);
			adapter = new CarListAdapter(getActivity(), cars, carListManager);

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectedCarPosition = position;

					// Details need a non-empty token; otherwise the login prompt runs, and after a
					// successful login afterLoggedIn finds selectedCarPosition set and fetches
					// this car.
					if (Util.token != null && !Util.token.equals("")) {
						progressDialog.show();
						if (!Util.language.equals(""))
							new getCarDetailsTask().execute();
						else
							new getCarDetailsTask().execute();
					} else
						Util.createLoginAskDialog(loginManager);
				}
			});

			// Starting at 0 lets the guard in getNextPageCars accept the first page once the id
			// list arrives.
			fromCar = 0;
			if (Util.language == null)
				Util.language = "";
			new getCarsTask().execute();
		}
		return view;

	}
	
	/**
	 * fragmentListener must already be set, or switching back to the filter page throws.
	 */
	public void addFilterFragment() {
		MainActivity.pageNr1 = MainActivity.FILTER;
		fragmentListener.onSwitchToNextFragment();
	}

	public void setFragmentListener(MainActivity.PageFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}

	/**
	 * Each page takes ids from cars.size() through cars.size() + Util.pageSize, clamped to the
	 * last id. With 25 ids and a page size of 10, the first call sends ids 0–10; once 11 cars are
	 * stored it sends 11–21, then 22–24. The guard compares the previous fromCar, so after the
	 * last page one more call still builds the slice 25–24. The loop then adds nothing, and the
	 * length check stops the request.
	 */
	public void getNextPageCars() {
		if (fromCar < carIdsArray.size()) {
			carIds = "";
			fromCar = cars.size();
			toCar = cars.size() + Util.pageSize;
			if (toCar >= carIdsArray.size())
				toCar = carIdsArray.size() - 1;
			for (int i = fromCar; i <= toCar; i++) {
				if (i == toCar)
					carIds += carIdsArray.get(i);
				else
					carIds += carIdsArray.get(i) + ",";
			}
			if (carIds.length() > 0) {
				progressDialog.show();
				new getFilteredCarsTask().execute();
			}
		}
	}

	private class getCarsTask extends AsyncTask<String, Void, Void> {

		private String data;

		@Override
		protected Void doInBackground(String... unused) {
			try {
				// An exception leaves data null, which onPostExecute treats as a connection or
				// server problem.
				data = ApiManager.filter(stock, brand, model, carbody, transmission, mileage1, mileage2, price1, price2,
						year1, year2, vat, ConfigAuto.appId, Util.token, fuel, Util.language);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			// An empty id list shows the no-results dialog. An expired login offers a new login
			// and stays on this page. Any other failure returns to the filter page.
			if (data != null) {
				if (!ApiManager.isError(data)) {
					carIdsArray = ApiManager.getCarIdsArray(data);
					if (carIdsArray.size() == 0) {
						progressDialog.dismiss();
						createCarNotFoundDialog();
					} else
						getNextPageCars();
				} else if (ApiManager.isLoginError(data)) {
					Util.createTokenExpiredDialog(loginManager);
					adapter.notifyDataSetChanged();
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					Util.createOtherProblemDialog(getActivity());
					addFilterFragment();
				}
			} else {
				progressDialog.dismiss();
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
				else
					Util.createOtherProblemDialog(getActivity());
				addFilterFragment();
			}
		}
	}

	private class getFilteredCarsTask extends AsyncTask<String, Void, Void> {

		private String data;

		@Override
		protected Void doInBackground(String... unused) {
			try {

				// A missing token is sent as an empty string, so result pages load without a
				// login.
				if (Util.token != null)
					data = ApiManager.getFilteredCars(carIds, ConfigAuto.appId, stock, Util.token, Util.language);
				else
					data = ApiManager.getFilteredCars(carIds, ConfigAuto.appId, stock, "", Util.language);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			if (data != null) {
				if (!ApiManager.isError(data)) {
					ArrayList<Car> newCars = ApiManager.getCars(data);
					// New cars are appended, so the list grows page by page and cars.size() marks
					// where the next page starts.
					cars.addAll(newCars);

					adapter.notifyDataSetChanged();
				} else if (ApiManager.isLoginError(data)) {
					Util.createTokenExpiredDialog(loginManager);
				}
			} else {
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
				else
					createCarNotFoundDialog();
			}
			progressDialog.dismiss();
		}
	}

	private class getCarDetailsTask extends AsyncTask<String, Void, Void> {

		private String data;

		@Override
		protected Void doInBackground(String... unused) {
			try {

				String stock = "";
				// Stock is derived by the same rule as in onCreateView.
				if (MainActivity.selectedStock != -1 && MainActivity.stockItems != null
						&& MainActivity.stockItems.size() > MainActivity.selectedStock)
					stock = MainActivity.stockItems.get(MainActivity.selectedStock).getId();

				data = ApiManager.getCarDetails(ConfigAuto.appId, cars.get(selectedCarPosition).getCarId(), Util.token,
						Util.language, stock);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			if (data != null) {
				if (!ApiManager.isError(data)) {
					// A null result from an otherwise successful response means the car can no
					// longer be shown, reported as sold.
					MainActivity.selectedCar = ApiManager.getCarDetails(data);
					if (MainActivity.selectedCar != null) {

						MainActivity.pageNr1 = MainActivity.DETAILS_PAGE;

						fragmentListener.onSwitchToNextFragment();

					} else
						Util.createCarHasBeenSoldDialog(getActivity());
				} else if (ApiManager.isLoginError(data)) {
					Util.createTokenExpiredDialog(loginManager);
					adapter.notifyDataSetChanged();
				}
			} else {
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
				else
					createCarNotFoundDialog();
			}

			progressDialog.dismiss();
		}
	}

	/**
	 * resultManager must be set first, because the menu is refreshed before anything else. A
	 * tapped car that is still in the list is reopened. An empty list restarts the whole search
	 * from the first id. Otherwise the rows are only redrawn.
	 */
	public void afterLoggedIn() {
		resultManager.invalidateMenu();

		if (selectedCarPosition != -1 && cars.size() > selectedCarPosition) {
			progressDialog.show();
			adapter.notifyDataSetChanged();
			new getCarDetailsTask().execute();
		} else {
			if (cars.size() == 0) {
				fromCar = 0;
				progressDialog.show();
				new getCarsTask().execute();
			} else {
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}
		}
	}

	public void login() {
		loginDialogCreator.createLoginDialog();
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void createCarNotFoundDialog() {

		// The message is "0 " followed by the localized no-results text.
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context,
				R.style.AlertDialogStyle), null).setTitle(Util.getString("information"))
				.setMessage("0 " + Util.getString("no-results"))
				.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Returning to the filter page resets pageNr1 to FILTER before switching.
						addFilterFragment();
					}
				}).create();

		dialog.show();
		Util.setHoloButton(dialog);
	}
	
	/**
	 * Lets the host refresh its options menu after a login.
	 */
	interface ResultManager{
		void invalidateMenu();
	}

	public void setResultManager(ResultManager resultManager) {
		this.resultManager = resultManager;
	}

}
