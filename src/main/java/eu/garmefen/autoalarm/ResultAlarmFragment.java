package eu.garmefen.autoalarm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import java.util.List;

public class ResultAlarmFragment extends Fragment {

	private MainActivity.PageFragmentListener fragmentListener;

	private ListView listView;
	private LinearLayout bottomLayout;
	private Button deleteButton, markAsReadButton,unmarkButton;

	CarListAdapter.CarListManager carListManager =  new CarListAdapter.CarListManager() {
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

	private CarListAdapter adapter;
	private ArrayList<Car> cars;
	private ArrayList<String> carIdsArray;

	private SparseBooleanArray checkedItemPositions;

	/**
	 * Static, so the paging window is shared by every instance; fromCar is the first index into
	 * carIdsArray for the next page and toCar the last, inclusive.
	 */
	public static int fromCar,toCar;
	private String carIds;
	private ProgressDialog progressDialog;
	/**
	 * Holds a list position into cars, not a car id; -1 means no row has been tapped yet, which
	 * afterLoggedIn checks.
	 */
	public int selectedCarPosition;
	/**
	 * Shared by the action buttons, the row tap and the mark, unmark and delete tasks; each task
	 * reads it in the background, so it holds whatever was last built.
	 */
	private String selectedCarIds = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.result_screen, container, false);

		// The page is only built when the alarm page is on its results step; otherwise the bare
		// layout is returned and every view field stays null.
		if (MainActivity.currentPageType == MainActivity.PAGE2 && MainActivity.pageNr2 == MainActivity.RESULT_ALARM_PAGE) {
			selectedCarPosition = -1;

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			progressDialog.setCancelable(false);

			cars = new ArrayList<Car>();

			listView = (ListView) v.findViewById(R.id.filtered_listview);
			bottomLayout = (LinearLayout)v.findViewById(R.id.bottom_layout);
			deleteButton = (Button)v.findViewById(R.id.delete_option);
			deleteButton.setText(Util.getString("delete"));
			markAsReadButton = (Button)v.findViewById(R.id.markasread_option);
			markAsReadButton.setText(Util.getString("mark-as-read"));
			unmarkButton = (Button)v.findViewById(R.id.unmark_option);
			unmarkButton.setText(Util.getString("unmark"));

			FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.alarm_results));

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkedItemPositions!=null) {
						selectedCarIds = "";
						// Joins checked car ids with commas and no trailing comma, for example
						// "101,102"; the alarm id is sent to the delete call separately.
						for (int i = 0; i < checkedItemPositions.size(); i++) {
							int position = checkedItemPositions.keyAt(i);
							if (i == 0) {
								selectedCarIds = String.valueOf(selectedCarIds) + cars.get(position).getCarId();
							} else {
								selectedCarIds = String.valueOf(selectedCarIds) + "," + cars.get(position).getCarId();
							}
						}
						if (!selectedCarIds.equals("")) {
							progressDialog.show();
							new deleteCarFromAlarmTask().execute();
						}
					}
				}
			});

			markAsReadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkedItemPositions!=null) {
						selectedCarIds = "";
						for (int i = 0; i < checkedItemPositions.size(); i++) {
							int position = checkedItemPositions.keyAt(i);
							if (i == 0) {
								// Mark and unmark send alarm-car pairs instead, for example alarm
								// 7 with cars 101 and 102 gives "7-101,7-102".
								selectedCarIds = String.valueOf(selectedCarIds) + MainActivity.selectedAlarmId + "-" + cars.get(position).getCarId();
							} else {
								selectedCarIds = String.valueOf(selectedCarIds) + "," + MainActivity.selectedAlarmId + "-" + cars.get(position).getCarId();
							}
						}
						if(!selectedCarIds.equals("")) {
							progressDialog.show();
							new markCarFromAlarmTask().execute();
						}
					}
				}
			});

			unmarkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkedItemPositions != null) {
						selectedCarIds = "";
						for (int i = 0; i < checkedItemPositions.size(); i++) {
							int position = checkedItemPositions.keyAt(i);
							if (i == 0) {
								selectedCarIds = String.valueOf(selectedCarIds) + MainActivity.selectedAlarmId + "-" + cars.get(position).getCarId();
							} else {
								selectedCarIds = String.valueOf(selectedCarIds) + "," + MainActivity.selectedAlarmId + "-" + cars.get(position).getCarId();
							}
						}
						if (!selectedCarIds.equals("")) {
							progressDialog.show();
							new unmarkCarFromAlarmTask().execute();
						}
					}
				}
			});

			adapter = new CarListAdapter(getActivity(), cars , carListManager);
			adapter.showGreenCircles();

			listView.setAdapter(adapter);

			// Runs after setAdapter because deactivateEditingOption uses both adapter and
			// listView.
			MainActivity.editingOptionActivated = false;
			deactivateEditingOption();

			// Paging restarts at the first id before the id list is fetched.
			fromCar = 0;
			progressDialog.show();
			new getCarIdsTask().execute();
		}

		return v;
	}

	public void optionsChanged() {
		// Unchecked positions are deleted so that size() counts only checked rows and keyAt()
		// yields only checked positions; the button handlers and task loops rely on this.
		checkedItemPositions = listView.getCheckedItemPositions();
		for (int i = checkedItemPositions.size() - 1; i >= 0; i--) {
			int key = checkedItemPositions.keyAt(i);
			if (!checkedItemPositions.get(key))
				checkedItemPositions.delete(key);
		}
		String addToTextSelectedItems = "";
		// With three rows checked the labels read like "Delete (3)"; with none the count is left
		// off.
		if (checkedItemPositions.size()!=0) addToTextSelectedItems=" ("+checkedItemPositions.size()+")";
		deleteButton.setText(Util.getString("delete") + addToTextSelectedItems);
		markAsReadButton.setText(Util.getString("mark-as-read") + addToTextSelectedItems);
		unmarkButton.setText(Util.getString("unmark") + addToTextSelectedItems);
		adapter.setCheckedItems(checkedItemPositions);
		listView.invalidateViews();
	}

	public void activateEditingOption() {
		adapter.setEditingOption(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		bottomLayout.setVisibility(View.VISIBLE);
		listView.invalidateViews();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				optionsChanged();
			}
		});
		adapter.notifyDataSetChanged();
	}

	public void deactivateEditingOption(){
		adapter.setEditingOption(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		bottomLayout.setVisibility(LinearLayout.GONE);
		listView.invalidateViews();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In this mode a tap both opens the car details and marks that one car as read,
				// replacing selectedCarIds with a single "alarm-car" pair.
				selectedCarPosition = position;
				if (!adapter.isEditingOptionActivated()) {
					// Both calls need a non-empty token; without one the login dialog is shown and
					// afterLoggedIn resumes from selectedCarPosition.
					if (Util.token!=null && !Util.token.equals("")) {
						progressDialog.show();
						new getCarDetailsTask().execute();
						selectedCarIds = MainActivity.selectedAlarmId + "-" + cars.get(position).getCarId();
						new markCarFromAlarmTask().execute();
					} else {
						Util.createLoginAskDialog(loginManager);
					}
				}
			}
		});
		adapter.notifyDataSetChanged();
	}

	public void addAutoAlarmsFragment() {
		// Page 0 is the alarm list; the listener switches according to pageNr2.
		MainActivity.pageNr2 = MainActivity.AUTO_ALARMS_PAGE;
		fragmentListener.onSwitchToNextFragment();
	}

	public void setFragmentListener(MainActivity.PageFragmentListener listener) {
		this.fragmentListener = listener;
	}

	public void getNextPageCars() {
		if (fromCar < carIdsArray.size()) {
			carIds = "";
			// The next page starts at the number of cars already loaded, so it follows what
			// actually came back rather than what was asked for.
			fromCar = cars.size();
			// The loop below is inclusive, so a page spans pageSize + 1 ids. With pageSize 10 and
			// 25 ids: 0 to 10, then 11 to 21, then 22 to 24 after clamping.
			toCar = cars.size()+ Util.pageSize;
			if (toCar >= carIdsArray.size()) toCar = carIdsArray.size()-1;
			for (int i = fromCar; i <= toCar; i++) {
				if (i == toCar) {
					carIds = carIds +carIdsArray.get(i);
				} else {
					carIds = carIds +carIdsArray.get(i)+",";
				}
			}
			// Once every car is loaded, fromCar equals the id count, the loop does not run and no
			// request is made.
			if (carIds.length() > 0) {
				progressDialog.show();
				new getCarsTask().execute();
			}
		}
	}

	public void afterLoggedIn() {
		// No tapped row, or a position no longer in the list: reload from the start if nothing is
		// loaded, otherwise just refresh.
		if (selectedCarPosition==-1 || cars.size()<=selectedCarPosition) {
			if (cars.size()==0) {
				fromCar = 0;
				progressDialog.show();
				new getCarIdsTask().execute();
			} else {
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}
		} else {
			progressDialog.show();
			adapter.notifyDataSetChanged();
			new getCarDetailsTask().execute();
		}
	}

	public void createCarNotFoundDialog() {
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context, R.style.AlertDialogStyle), null)
				.setTitle(Util.getString("information"))
				.setMessage("0 "+Util.getString("no-results"))
				.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						addAutoAlarmsFragment();
					}
				})
				.create();
		dialog.show();
		Util.setHoloButton(dialog);
	}

	private class getCarIdsTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				// A missing token is sent as an empty string.
				if (Util.token!=null) {
					data = ApiManager.findCarsByAlarm(MainActivity.selectedAlarmId,Util.token, Util.language);
				} else {
					data = ApiManager.findCarsByAlarm(MainActivity.selectedAlarmId,"", Util.language);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// data stays null only when the request threw; the user is then told why and sent back
			// to the alarm list.
			if (data!=null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
				    	Util.createTokenExpiredDialog(loginManager);
				    	adapter.notifyDataSetChanged();
				    	progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
						Util.createOtherProblemDialog(getActivity());
						addAutoAlarmsFragment();
					}
				} else {
					carIdsArray = ApiManager.getCarIdsArray(data);
					// An alarm with no matching cars shows the no-results dialog, whose OK button
					// also returns to the alarm list.
					if (carIdsArray.size()==0) {
						progressDialog.dismiss();
						createCarNotFoundDialog();
					} else {
						getNextPageCars();
					}
				}
			} else {
				progressDialog.dismiss();
				if (!Util.HaveNetworkConnection(getActivity())) {
					Util.createNoInternetDialog(getActivity());
				} else {
					Util.createOtherProblemDialog(getActivity());
				}
				addAutoAlarmsFragment();
			}
		}
	}

	private class getAlarmsCountTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				data = ApiManager.getAlarmsCountRequest(Util.token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data!=null) {
				if (!ApiManager.isError(data)) {
					String alarmsCount=ApiManager.getAlarmsCount(data);
					// An empty count is shown as "0" in the page indicator.
					if (alarmsCount.equals("")) alarmsCount = "0";
					MainActivity.alarmsCount = alarmsCount;
					MainActivity.indicator.notifyDataSetChanged();
				}
			}
		}
	}

	private class getCarsTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				if (Util.token!=null) {
					data = ApiManager.getAlarmCars(Util.token,MainActivity.selectedAlarmId, carIds, Util.language);
				} else {
					data = ApiManager.getAlarmCars("", MainActivity.selectedAlarmId, carIds, Util.language);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (data!=null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
				    	Util.createTokenExpiredDialog(loginManager);
					}
				} else {
					ArrayList<Car> newCars = ApiManager.getCars(data);
					// Appended, not replaced, so positions in cars keep matching the order of
					// carIdsArray.
					cars.addAll(newCars);
					adapter.notifyDataSetChanged();
				}
			} else {
				if (!Util.HaveNetworkConnection(getActivity())) {
					Util.createNoInternetDialog(getActivity());
				} else {
					Util.createOtherProblemDialog(getActivity());
				}
			}
		}
	}

	private class markCarFromAlarmTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				if (Util.token!=null) {
					data = ApiManager.markCarFromAlarm(Util.token,selectedCarIds,Util.language);
				} else {
					data = ApiManager.markCarFromAlarm("", selectedCarIds, Util.language);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data!=null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
				    	Util.createTokenExpiredDialog(loginManager);
				    	listView.clearChoices();
				    	optionsChanged();
						adapter.notifyDataSetChanged();
					}
				} else {
					if (ApiManager.requestStatusOk(data)) {
						FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.mark_cars_from_alarm_as_read));
						// Read state changes the alarm count badge, so it is fetched again.
						new getAlarmsCountTask().execute();

						if (checkedItemPositions!=null) {
							for(int i = 0; i < checkedItemPositions.size(); i++) {
								int position = checkedItemPositions.keyAt(i);
								cars.get(position).setRead(true);
							}
						}
						// Choices are cleared before optionsChanged so the re-read checked set is
						// empty and the labels lose their count.
						listView.clearChoices();
				    	optionsChanged();
						adapter.notifyDataSetChanged();
					}
				}
			} else {
				if (!Util.HaveNetworkConnection(getActivity())) {
					Util.createNoInternetDialog(getActivity());
				} else {
					Util.createOtherProblemDialog(getActivity());
				}
			}
			progressDialog.dismiss();
		}
	}

	private class unmarkCarFromAlarmTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				if (Util.token!=null) {
					data = ApiManager.unmarkCarFromAlarm(Util.token,selectedCarIds,Util.language);
				} else {
					data = ApiManager.unmarkCarFromAlarm("", selectedCarIds, Util.language);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data!=null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
						Util.createTokenExpiredDialog(loginManager);
				    	listView.clearChoices();
				    	optionsChanged();
						adapter.notifyDataSetChanged();
					}
				} else {
					if (ApiManager.requestStatusOk(data)) {
						FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.mark_cars_from_alarm_as_unread));
						new getAlarmsCountTask().execute();

						if (checkedItemPositions!=null) {
							for(int i = 0; i < checkedItemPositions.size(); i++) {
								int position = checkedItemPositions.keyAt(i);
								cars.get(position).setRead(false);
							}
						}
						listView.clearChoices();
				    	optionsChanged();
						adapter.notifyDataSetChanged();
					}
			    }
			} else {
				if (!Util.HaveNetworkConnection(getActivity())) {
					Util.createNoInternetDialog(getActivity());
				} else {
					Util.createOtherProblemDialog(getActivity());
				}
			}
			progressDialog.dismiss();
		}
	}

	private class deleteCarFromAlarmTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				if (Util.token!=null) {
					data = ApiManager.deleteCarFromAlarm(Util.token, MainActivity.selectedAlarmId, selectedCarIds,Util.language);
				} else {
					data = ApiManager.deleteCarFromAlarm("", MainActivity.selectedAlarmId, selectedCarIds, Util.language);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data!=null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
						Util.createTokenExpiredDialog(loginManager);
						listView.clearChoices();
				    	optionsChanged();
						adapter.notifyDataSetChanged();
					}
				} else {
					if (ApiManager.requestStatusOk(data)) {
						FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.delete_cars_from_alarm));
						new getAlarmsCountTask().execute();

						// Positions are collected first because removing rows one by one would
						// shift the later positions.
						List<Integer> pos = new ArrayList<Integer>();
						for(int i = 0; i < checkedItemPositions.size(); i++) {
							int position = checkedItemPositions.keyAt(i);
						    pos.add(position);
						}

						ArrayList<Car> filterCars = new ArrayList<>();
						for(int i=0;i<cars.size();i++) if (!pos.contains(i)) filterCars.add(cars.get(i)); else carIdsArray.remove(cars.get(i).getCarId());
						// cars is refilled rather than replaced, so the same list object given to
						// the adapter is kept.
						cars.clear();
						cars.addAll(filterCars);

						listView.clearChoices();
				    	optionsChanged();
						adapter.notifyDataSetChanged();
					}
			    }
			} else {
				if (!Util.HaveNetworkConnection(getActivity())) {
					Util.createNoInternetDialog(getActivity());
				} else {
					Util.createOtherProblemDialog(getActivity());
				}
			}
			progressDialog.dismiss();
		}
	}

	private class getCarDetailsTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// With no language set no request is made, data stays null and the error dialog is
				// shown.
				if (!Util.language.equals("")) {
					data = ApiManager.getAlarmCarDetails(Util.token,cars.get(selectedCarPosition).getCarId(), Util.language);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data!=null) {
				if (ApiManager.isError(data)) {
					if (ApiManager.isLoginError(data)) {
				    	Util.createTokenExpiredDialog(loginManager);
						adapter.notifyDataSetChanged();
					}
				} else {
					MainActivity.selectedCarAutoAlarm = ApiManager.getCarDetails(data);
					// A null result is treated as a car that has been sold; otherwise page 3 shows
					// the details held in selectedCarAutoAlarm.
					if (MainActivity.selectedCarAutoAlarm!=null) {
						MainActivity.pageNr2 = MainActivity.DETAILS_ALARM_PAGE;
						fragmentListener.onSwitchToNextFragment();
					} else {
						Util.createCarHasBeenSoldDialog(getActivity());
					}
				}
			} else {
				if (!Util.HaveNetworkConnection(getActivity())) {
					Util.createNoInternetDialog(getActivity());
				} else {
					Util.createOtherProblemDialog(getActivity());
				}
			}
			progressDialog.dismiss();
		}
	}
}
