/*
 * Shows the list of premium mail cars once the third page slot is on its premium mail root. With a
 * token it runs premiumMailTask, which loads every car id into carIdsArray. It then calls
 * getNextPageCars, which joins the next window of ids into carIds for getCarsTask; that task
 * appends the returned cars to the list the adapter shows. The adapter's getNextPage callback asks
 * for later windows. Tapping a row stores its position and runs getCarDetailsTask, which publishes
 * the details through MainActivity and switches fragments. Login prompts call back into
 * afterLoggedIn to resume whichever step was pending.
 */
package eu.garmefen.premiummail;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.app.ApiManager;
import eu.garmefen.app.MainActivity;
import eu.garmefen.app.R;
import eu.garmefen.util.Car;
import eu.garmefen.util.CarListAdapter;
import eu.garmefen.util.CustomAlertDialogBuilder;
import eu.garmefen.util.LoginDialogCreator;
import eu.garmefen.util.Util;

import java.util.ArrayList;

public class PremiumMailsFragment extends Fragment{
	/**
	 * Cars fetched so far, in page order; the adapter shows this same list object, so appending to
	 * it and notifying the adapter is how new rows appear.
	 */
	private ArrayList<Car> cars;
	private ListView listView;
	private CarListAdapter adapter;
	/**
	 * Static, so one listener is shared by every instance of this fragment; it is used to move on
	 * to the details page.
	 */
	private static MainActivity.PageFragmentListener fragmentListener;
	/**
	 * Index into cars of the last tapped row, or -1 when none; afterLoggedIn reads it to decide
	 * whether to resume a detail request.
	 */
	public int selectedCarPosition;
	private LoginDialogCreator loginDialogCreator;
	/**
	 * Comma-separated ids of the current page, written by getNextPageCars and read by getCarsTask
	 * on its background thread.
	 */
	private String carIds;
	/**
	 * Static window bounds into carIdsArray, shared by every instance; toCar is inclusive.
	 */
	public static int fromCar, toCar;
	/**
	 * All ids returned by premiumMailTask; pages of cars are requested from it in order.
	 */
	private ArrayList<String> carIdsArray;
    /**
     * One dialog shared by all tasks: it is shown before each task starts and dismissed in that
     * task's onPostExecute.
     */
    private ProgressDialog progressDialog;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View ret = inflater.inflate (R.layout.result_screen, null);
	    // The list is only built on the premium mail root. Otherwise the bare layout is
	    // returned and nothing is loaded.
	    if (MainActivity.currentPageType == MainActivity.PAGE3 && MainActivity.pageNr3 == MainActivity.PREMIUM_MAIL_PAGE) {
	        FlurryAgent.logEvent(getResources().getString(R.string.premium_cars_screen));
	        // Start with no selection, so a login that completes now loads the list instead of a
	        // detail.
	        selectedCarPosition = -1;
	    	progressDialog = new ProgressDialog(getActivity());
	    	progressDialog.setMessage(Util.getString("loading"));
			progressDialog.setCancelable(false);
	    	
	    	cars = new ArrayList<Car>();
	        listView = (ListView) ret.findViewById(R.id.filtered_listview);
	        adapter = new CarListAdapter(getActivity(), cars, carListManager);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					selectedCarPosition = position;
					// Without a token the login prompt gets loginManager, so afterLoggedIn resumes
					// this detail request with the stored position.
					if (Util.token != null && !Util.token.equals("")) {
						progressDialog.show();
						new getCarDetailsTask().execute();
					}
					else {
						Util.createLoginAskDialog(loginManager);
					}
				}
				
			});
			
			loginDialogCreator = new LoginDialogCreator();
			loginDialogCreator.setLoginManager(loginManager);
			// Reset so that getNextPageCars starts from the first id.
			fromCar = 0;
			if (Util.token != null && !Util.token.equals("")) {
				progressDialog.show();
				new premiumMailTask().execute();
			} else {
				loginDialogCreator.createLoginDialog();
			}
	    }
	    
	    return ret;
	}

	public void setFragmentListener(MainActivity.PageFragmentListener listener){
		fragmentListener = listener;
    }
	
	CarListAdapter.CarListManager carListManager = new CarListAdapter.CarListManager() {
		@Override
		public void getNextPage() {
			getNextPageCars();
		}
	};
	
	/**
	 * Builds the next window of ids and fetches it. Worked example with pageSize 10 and 25 ids,
	 * assuming each id yields one car: the first call uses ids 0 to 10 (11 ids, since toCar is
	 * inclusive), the next 11 to 21, and the next 22 to 24 after clamping toCar to 24. A further
	 * call passes the guard, since fromCar is still 22, but the loop then runs from 25 to 24,
	 * carIds stays empty and no task starts.
	 */
	public void getNextPageCars() {
		if (fromCar < carIdsArray.size()) {
			carIds = "";
			fromCar = cars.size();
			toCar = cars.size() + Util.pageSize;
			if (toCar >= carIdsArray.size()) {
				toCar = carIdsArray.size() - 1;
			}
			for (int i=fromCar;i<=toCar;i++) {
				if (i==toCar)
					carIds += carIdsArray.get(i);
				else
					carIds += carIdsArray.get(i) + ",";
			}
			if (carIds.length() > 0) {
				progressDialog.show();
				new getCarsTask().execute();
			}
		}
	}
	
	LoginDialogCreator.LoginManager loginManager = new LoginDialogCreator.LoginManager() {
		@Override
		public void afterLogin() {
			afterLoggedIn();
		}
	};
	
	/**
	 * Three cases: a stored row that is still in range reloads its details; an empty list restarts
	 * the whole load from the first id; otherwise the current list is just refreshed and the
	 * dialog closed.
	 */
	public void afterLoggedIn() {
		if (selectedCarPosition != -1 && cars.size() > selectedCarPosition) {
			progressDialog.show();
			adapter.notifyDataSetChanged();
			new getCarDetailsTask().execute();
		}
		else if (cars.size() == 0){
			fromCar = 0;
			progressDialog.show();
			new premiumMailTask().execute();
		} else {
			adapter.notifyDataSetChanged();
			progressDialog.dismiss();
		}
		
	}
	
	/**
	 * Shown when the id list is empty; the OK handler does nothing, so the button only closes the
	 * dialog.
	 */
	public void createCarNotFoundDialog() {
		AlertDialog mDialog = (new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context, R.style.AlertDialogStyle), null))
				.setTitle(Util.getString("information"))
				.setMessage("0 " + Util.getString("no-results"))
				.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener(){ 
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		mDialog.show();
		Util.setHoloButton(mDialog);
    }
	
	/**
	 * Fetches details of the car at selectedCarPosition. Any exception leaves data null, which is
	 * reported as a network or other problem. A login error opens the token-expired dialog, so
	 * afterLoggedIn can retry with the same position. Other error replies only close the progress
	 * dialog.
	 */
	private class getCarDetailsTask extends AsyncTask<String, Void, Void> {
		private String data;
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				data = ApiManager.getAlarmCarDetails(Util.token, cars.get(selectedCarPosition).getCarId() , Util.language);
			}
			catch(Exception e) {
				e.printStackTrace();							
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (data != null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
						Util.createTokenExpiredDialog(loginManager);
						adapter.notifyDataSetChanged();
					}
				}
				else {
					MainActivity.selectedCarPremiumMail = ApiManager.getCarDetails(data);
					// A successful reply that parses to null leads to the sold-car dialog instead
					// of a page switch.
					if (MainActivity.selectedCarPremiumMail != null) {
						// Leaving PREMIUM_MAIL_PAGE stops onCreateView from reloading this list when
						// the slot is shown again.
						MainActivity.pageNr3 = MainActivity.DETAILS_PREMIUM_PAGE;
						fragmentListener.onSwitchToNextFragment();
					}
					else {
						Util.createCarHasBeenSoldDialog(getActivity());
					}
				}
			}
			else {
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
				else
					Util.createOtherProblemDialog(getActivity());
			}
			progressDialog.dismiss();
		}
	}
	/**
	 * Fetches one page of cars for carIds and appends them to cars; an empty token is sent when
	 * none is set. Its error handling matches getCarDetailsTask.
	 */
	private class getCarsTask extends AsyncTask<String, Void, Void> {
	
		private String data;
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				if (Util.token != null){
					data = ApiManager.getPremiumCars(Util.token, carIds);
				}
				else {
					data = ApiManager.getPremiumCars("", carIds);
				}
			}
			catch(Exception e) {
				e.printStackTrace();							
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (data != null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
						Util.createTokenExpiredDialog(loginManager);
						adapter.notifyDataSetChanged();
					}
				}
				else {
					ArrayList<Car> carsTmp = ApiManager.getCars(data);
					cars.addAll(carsTmp);
					adapter.notifyDataSetChanged();
				}
			} else {
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
				else
					Util.createOtherProblemDialog(getActivity());
			}
			progressDialog.dismiss();
		}
		
	}
	/**
	 * Fetches the full id list. Each error path dismisses the progress dialog before showing its
	 * own dialog. On success with ids the dialog stays up, since getNextPageCars shows it again
	 * and getCarsTask dismisses it.
	 */
	private class premiumMailTask extends AsyncTask<String, Void, Void> {
		private String data;
		
		@Override
		protected Void doInBackground(String... params) {
			try{
				if (Util.token != null) {
					data = ApiManager.premiumMail(Util.token, Util.language);
				}
				else {
					data = ApiManager.premiumMail("", Util.language);
				}
			}
			catch(Exception e) {
				e.printStackTrace();							
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data != null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
						Util.createTokenExpiredDialog(loginManager);
						adapter.notifyDataSetChanged();
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
						Util.createOtherProblemDialog(getActivity());
					}
				}
				else {
					carIdsArray = ApiManager.getCarIdsArray(data);
					if (carIdsArray.size() == 0) {
						progressDialog.dismiss();
						createCarNotFoundDialog();
					} else {
						getNextPageCars();
					}
				}
			} else {
				progressDialog.dismiss();
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
				else
					Util.createOtherProblemDialog(getActivity());
			}
		}
		
	}

}
