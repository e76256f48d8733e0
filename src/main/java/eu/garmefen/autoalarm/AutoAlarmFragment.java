/*
 * Shows the signed-in user's saved car alarms in a list, and lets the user open, edit or delete
 * each one. The list and the alarm count are fetched by two AsyncTasks that run at the same time.
 * They share the onTaskFinished flag: the first task to finish only sets it, and the second
 * dismisses the progress dialog and, on success, calls fillList. With no token a login dialog runs
 * first, and its afterLogin callback calls startTasks. When the app was opened from a push
 * notification, settings and languages are reloaded first, and after the list is filled the screen
 * jumps to the results page for all alarms.
 */
package eu.garmefen.autoalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.app.ApiManager;
import eu.garmefen.app.MainActivity;
import eu.garmefen.app.R;
import eu.garmefen.util.ConfigAuto;
import eu.garmefen.util.CustomAlertDialogBuilder;
import eu.garmefen.util.Item;
import eu.garmefen.util.LoginDialogCreator;
import eu.garmefen.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class AutoAlarmFragment extends Fragment{
	
	/**
	 * Static so the static createEditDialog can use it; row clicks and dialogs call
	 * onSwitchToNextFragment on it to change page, and setFragmentListener assigns it.
	 */
	public static MainActivity.PageFragmentListener fragmentListener;
	
	/**
	 * Static because createEditDialog, a static method, uses it as its title; it is set in
	 * onCreateView.
	 */
	private static String autoAlarmsString;
	private String alarmDeletedString;
	private String deleteAlarmQuestion;
	private ListView listView;
	private AlarmsAdapter adapter;
	/**
	 * Stays null until getAllAlarmsTask succeeds; once loaded, index 0 holds a placeholder that
	 * backs the header row, so real alarms start at index 1.
	 */
	private ArrayList<Alarm> alarms;
	/**
	 * Text shown in the header row; it stays empty until the count task succeeds, and an empty
	 * server value becomes "0".
	 */
	private String alarmsCount = "";
	private DisplayMetrics metrics;
	private ProgressDialog progressDialog;
	/**
	 * Join flag for the two loading tasks: startTasks sets it to false, the first task to complete
	 * sets it to true, and the second sees true and finishes the load.
	 */
	private boolean onTaskFinished = false;
	/**
	 * Keeps the token-expired dialog from showing twice when both tasks fail with a login error;
	 * it is reset before each new round of requests.
	 */
	private boolean tokenExpiredDialogShowedUp = false;
	private LoginDialogCreator loginDialogCreator;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.auto_alarms_screen, null);
		
		// The screen is built only when MainActivity's page state points at the auto-alarms page;
		// otherwise the bare layout is returned and every field here stays null, which is why
		// onPause checks progressDialog for null.
		if(MainActivity.currentPageType == MainActivity.PAGE2 && MainActivity.pageNr2 == MainActivity.AUTO_ALARMS_PAGE){
			metrics = new DisplayMetrics();
			MainActivity.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);		
			
			autoAlarmsString = Util.getString("auto-alarms");
			alarmDeletedString = Util.getString("alarm-deleted");
			deleteAlarmQuestion = Util.getString("delete-alarm-ask");
			
			listView = (ListView)view.findViewById(R.id.listview);
			
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			progressDialog.setCancelable(false);
			
			loginDialogCreator = new LoginDialogCreator();
			loginDialogCreator.setLoginManager(loginManager);
			
			FlurryAgent.logEvent(getResources().getString(R.string.auto_alarms_screen));
			
			// A null or empty token means the user is not logged in; after a login, loginManager
			// runs startTasks.
			if(Util.token == null || Util.token.equals("")){
				loginDialogCreator.createLoginDialog();
			}else{
				// On the push-notification path getSettingsTask reloads languages and settings,
				// and it calls startTasks only once that succeeds.
				if(MainActivity.appStartedByPushNoti){
					progressDialog.show();
					new getSettingsTask().execute();
				}else {
					startTasks();
				}
			}
		}

		return view;
	}
	
	/**
	 * Resets both shared flags before starting the two requests, because their completion order is
	 * not fixed and the join logic depends on a fresh false flag.
	 */
	public void startTasks(){
		progressDialog.show();
		tokenExpiredDialogShowedUp = false;
		onTaskFinished = false;
		
		new getAlarmsCountTask().execute();
		
		new getAllAlarmsTask().execute();
	}
	
	/**
	 * Passed to the login dialog and to the token-expired dialog, so a successful login reloads
	 * this screen.
	 */
	LoginDialogCreator.LoginManager loginManager = new LoginDialogCreator.LoginManager() {
		@Override
		public void afterLogin() {
			startTasks();
		}
	};
	
	/**
	 * Handles an error response: the dialog is always dismissed, but the token-expired dialog
	 * appears only when the response text contains "login" and has not been shown yet. The push
	 * flag is cleared so a later fillList does not redirect.
	 */
	public void ifExpired(String data){
		progressDialog.dismiss();
		if(!tokenExpiredDialogShowedUp && data.contains("login")){
			Util.createTokenExpiredDialog(loginManager);
			tokenExpiredDialogShowedUp = true;
		}
		if(MainActivity.appStartedByPushNoti)
			MainActivity.appStartedByPushNoti = false;
	}
	
	public void setFragmentListener(MainActivity.PageFragmentListener fragmentListener){
		AutoAlarmFragment.fragmentListener = fragmentListener;
	}
	
	/**
	 * Builds a new adapter over alarms on every call. On the push path it replaces any selected
	 * alarm id with the lowercase "all" string and jumps to the results page. For example, a
	 * non-null selectedAlarmId opens results for all alarms, not for that one alarm.
	 */
	public void fillList(){
		if(alarms != null){
			adapter = new AlarmsAdapter(MainActivity.context, alarms);
			listView.setAdapter(adapter);
			
			if(MainActivity.appStartedByPushNoti){
				MainActivity.appStartedByPushNoti = false;
				if(MainActivity.selectedAlarmId != null){
					
					MainActivity.selectedAlarmId = MainActivity.allString.toLowerCase();
					
					MainActivity.pageNr2 = MainActivity.RESULT_ALARM_PAGE;
					
					progressDialog.dismiss();
					
					fragmentListener.onSwitchToNextFragment(); 
				}
			}
		}
		// Clears the push flag on every path, so only the first load after a notification can
		// redirect.
		if(MainActivity.appStartedByPushNoti)
			MainActivity.appStartedByPushNoti = false;
	}
	
	/**
	 * Takes the alarm id as params[0]; if the request throws, data stays null and the no-internet
	 * dialog is shown.
	 */
	public class deleteAlarmTask extends AsyncTask<String, Void, Void> {
		private String id;
		private String data;
		
		protected Void doInBackground(String... params) {
			try {		
				id = params[0];
				data = ApiManager.deleteApiAlarm(Util.token, Util.language, id);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			
			if(data != null){
				if(!ApiManager.isError(data)){
					FlurryAgent.logEvent(getResources().getString(R.string.delete_alarm));
					// If the response does not confirm the delete, the progress dialog just closes
					// and the list stays as it is.
					boolean deleted = ApiManager.apiAlarmDeleted(data);
					
					progressDialog.dismiss();
					
					if(deleted){
						// The row is removed locally instead of refetching the list, and only the
						// count is requested again. onTaskFinished is still true from the initial
						// load, so when the count arrives it dismisses the dialog and rebuilds the
						// adapter through fillList.
						removeAlarmWithId(id);
						
						Util.createSimpleDialog(MainActivity.context, autoAlarmsString, alarmDeletedString);
					
						adapter.notifyDataSetChanged();
						
						progressDialog.show();
						tokenExpiredDialogShowedUp = false;
						new getAlarmsCountTask().execute();
					}
				}else{
					ifExpired(data);
				}
			}else{
				//connectionError
				progressDialog.dismiss();
				
				Util.createNoInternetDialog(MainActivity.context);
			}

		}
	}
	
	private class getAllAlarmsTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... params) {
			try {		
				data = ApiManager.getApiAlarms(Util.token, Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			
			if(data != null){
				if(!ApiManager.isError(data)){
					
					alarms = ApiManager.getAlarmsList(data);

					if(alarms != null){
						// This placeholder fills position 0, which the adapter always draws as the
						// "all alarms" header.
						alarms.add(0, new Alarm("",""));
						if(onTaskFinished){
							progressDialog.dismiss();
							fillList();
						}
						else
							onTaskFinished = true;
					}else{
						//no search results
						if(onTaskFinished)
							progressDialog.dismiss();
						else
							onTaskFinished = true;
					}
				}else{
					ifExpired(data);
				}
			}else{
				//connectionError
				if(onTaskFinished){
					progressDialog.dismiss();
					
					Util.createNoInternetDialog(MainActivity.context);
					
					if(MainActivity.appStartedByPushNoti)
						MainActivity.appStartedByPushNoti = false;
				}
				else
					onTaskFinished = true;
			}

		}
	}
	
	private class getAlarmsCountTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... params) {
			try {		
				data = ApiManager.getAlarmsCountRequest(Util.token);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			
			if(data != null){
				if(!ApiManager.isError(data)){
					alarmsCount = ApiManager.getAlarmsCount(data);
					if(alarmsCount.equals(""))
						alarmsCount = "0";
					
					// Publishes the count to MainActivity and refreshes its indicator so the count
					// shows outside this list too.
					MainActivity.alarmsCount = alarmsCount;
					MainActivity.indicator.notifyDataSetChanged();
					
					if(onTaskFinished){
						progressDialog.dismiss();
						fillList();
					}else{
						onTaskFinished = true;
					}
				}else{
					ifExpired(data);
				}
			}else{
				//connectionError
				if(onTaskFinished){
					progressDialog.dismiss();
					
					Util.createNoInternetDialog(MainActivity.context);
					
					if(MainActivity.appStartedByPushNoti)
						MainActivity.appStartedByPushNoti = false;
				}
				else
					onTaskFinished = true;
			}

		}
	}
	
	/**
	 * Uses two row types: position 0 is an "all alarms" header with the total count, and every
	 * other position is an alarm row whose views are cached in a ViewHolder.
	 */
	private class AlarmsAdapter extends BaseAdapter{
		private ArrayList<Alarm> items;
		private LayoutInflater layoutInflater;
		
		/**
		 * Returned by getItemViewType; getViewTypeCount reports 2 so the ListView recycles header
		 * and alarm rows separately.
		 */
		private final static int FIRST_ITEM = 0;
		private final static int DEFAULT_ITEM = 1;
	    
		private String allAlarmsString;
		private String brandString;
		private String modelString;
		private String fuelString;
		private String kmString;
		private String carBodyString;
		private String typeOfCarString;
		private String alarmContactString;
		private String editString;
	
		public AlarmsAdapter (Context context, ArrayList<Alarm> items) {
			this.items = items;
			layoutInflater = LayoutInflater.from(context);
			// Localized labels are loaded once per adapter, and fillList makes a new adapter after
			// each load.
			allAlarmsString = Util.getString("all-alarms");
			brandString = Util.getString("brand");
			modelString = Util.getString("model");
			fuelString = Util.getString("fuel");
			kmString = Util.getString("km");
			carBodyString = Util.getString("car-body");;
			typeOfCarString = Util.getString("car-type");;
			alarmContactString = Util.getString("alarm-contact");
			editString = Util.getString("edit");
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public int getItemViewType(int position) {
			int rowType;
			
			switch(position)
	        {
	        case 0:
	            rowType = FIRST_ITEM;
	            break;
	        default:
	            rowType = DEFAULT_ITEM;
	            break;
	        }
			
			return rowType;
		}
		
		@Override
		public int getViewTypeCount()
		{
		    return 2;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View Item, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			
			switch (type)
			{
			
			case DEFAULT_ITEM:
				
				// Because there are two view types, a recycled view that arrives here was made for
				// an alarm row and already carries its holder as its tag.
				if (Item == null) {
					holder = new ViewHolder();
					
					Item = layoutInflater.inflate(R.layout.alarm_item, null);
					
					holder.brandText = (TextView)Item.findViewById(R.id.brand_text);
					holder.modelText = (TextView)Item.findViewById(R.id.model_text);
					holder.fuelText = (TextView)Item.findViewById(R.id.fuel_type_text);
					holder.kmText = (TextView)Item.findViewById(R.id.km_text);
					holder.carBodyText = (TextView)Item.findViewById(R.id.car_body_text);
					holder.typeOfCarText = (TextView)Item.findViewById(R.id.type_of_car_text);
					holder.alarmContactText  = (TextView)Item.findViewById(R.id.alarm_contact_text);
					
					// Label texts never change, so they are set only when the row is first
					// inflated.
					holder.brandText.setText(brandString);
					holder.modelText.setText(modelString);
					holder.fuelText.setText(fuelString);
					holder.kmText.setText(kmString);
					holder.carBodyText.setText(carBodyString);
					holder.typeOfCarText.setText(typeOfCarString);
					holder.alarmContactText.setText(alarmContactString);
					
					
					holder.listItem = Item;
					
					holder.brand = (TextView)Item.findViewById(R.id.brand);
					holder.model = (TextView)Item.findViewById(R.id.model);
					holder.fuel = (TextView)Item.findViewById(R.id.fuel_type);
					holder.km = (TextView)Item.findViewById(R.id.km);
					holder.carBody = (TextView)Item.findViewById(R.id.car_body);
					holder.typeOfCar = (TextView)Item.findViewById(R.id.type_of_car);
					holder.alarmContact = (TextView)Item.findViewById(R.id.alarm_contact);
					holder.delete = (Button)Item.findViewById(R.id.delete);
					holder.edit = (Button)Item.findViewById(R.id.edit);
					holder.edit.setText(editString);
					holder.alarmCount = (TextView)Item.findViewById(R.id.alarm_count);
					

					Item.setTag(holder);
				}
				else {
					holder = (ViewHolder)Item.getTag();
				}
				
				break;

	        default:
	        	break;
			}
			
			switch (type)
	        {
			case FIRST_ITEM:
					// The header ignores any recycled view and is inflated and restyled every
					// time: the left layout is replaced by bold "all alarms" text, both buttons
					// are hidden, and a 2dp-tall view is appended at the bottom.
					Item =  layoutInflater.inflate(R.layout.alarm_item, null);
					
					LinearLayout leftLayout = (LinearLayout)Item.findViewById(R.id.left_layout);
					leftLayout.removeAllViews();
					
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					TextView textView = new TextView(MainActivity.context);
					textView.setTextAppearance(MainActivity.context, android.R.style.TextAppearance_DeviceDefault_Medium);
					textView.setTypeface(null, Typeface.BOLD);
					textView.setText(allAlarmsString);
					textView.setLayoutParams(params2);
					
					leftLayout.addView(textView);
					
					TextView alarmCount = (TextView)Item.findViewById(R.id.alarm_count);
					alarmCount.setText(alarmsCount);
					
					Button delete = (Button)Item.findViewById(R.id.delete);
					delete.setVisibility(View.GONE);
					Button edit = (Button)Item.findViewById(R.id.edit);
					edit.setVisibility(View.GONE);
					
					leftLayout.setPadding(0, Util.convertDpToPixel(15, MainActivity.context), 0, Util.convertDpToPixel(15, MainActivity.context));
					
					View view = new View(MainActivity.context);
				    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.convertDpToPixel(2, MainActivity.context));
				    view.setLayoutParams(params);
				    
					Item.setPadding(0, Util.convertDpToPixel(10, MainActivity.context), 0, 0);
					
					((LinearLayout)Item).addView(view);
					
					// A header click shows results for all alarms, using the lowercase "all"
					// string as the selected id.
					Item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainActivity.selectedAlarmId = MainActivity.allString.toLowerCase();
							
							MainActivity.pageNr2 = MainActivity.RESULT_ALARM_PAGE;
							fragmentListener.onSwitchToNextFragment();
						}
					});
				
					break;

	        default:
	        	break;
	        }
			
			switch (type)
	        {
			case DEFAULT_ITEM:
				// Fields are read from items by position, and the count is turned into text by
				// string concatenation.
				holder.brand.setText(items.get(position).getBrandString());
				holder.model.setText(items.get(position).getModelString());
				holder.fuel.setText(items.get(position).getFuelString());
				holder.km.setText(items.get(position).getKmString());
				holder.carBody.setText(items.get(position).getCarBodyString());
				holder.typeOfCar.setText(items.get(position).getCommercialString());
				holder.alarmContact.setText(items.get(position).getCreatedBy());
				holder.alarmCount.setText(""+items.get(position).getCount());
				
				// Listeners are attached again on each bind because a recycled row may now stand
				// for a different position; each one captures the final position.
				holder.delete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						createDeleteDialog(MainActivity.activity, items.get(position));
					}
				});
				
				holder.edit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						createEditDialog(MainActivity.activity, items.get(position));
					}
				});
				
				holder.listItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.selectedAlarmId = items.get(position).getAlarmId();
						
						MainActivity.pageNr2 = MainActivity.RESULT_ALARM_PAGE;
						fragmentListener.onSwitchToNextFragment();
					}
				});
				break;

	        default:
	        	break;
			}

			return Item;
		}

				
		/**
		 * Fields ending in Text hold the fixed labels, and the matching fields without that suffix
		 * hold the values of one alarm.
		 */
		class ViewHolder {
			TextView alarmContact;
			TextView alarmContactText;
			TextView brand;
			TextView brandText;
			TextView model;
			TextView modelText;
			TextView fuel;
			TextView fuelText;
			TextView km;
			TextView kmText;
			TextView carBody;
			TextView carBodyText;
			TextView typeOfCar;
			TextView typeOfCarText;
			TextView alarmCount;
			Button delete;
			Button edit;
			View listItem;
	}
    }


	/**
	 * Asks for confirmation; on yes it switches to the new-alarm page, stores the alarm in
	 * MainActivity.editAlarm, calls ifEditingAlarm, and moves to the next fragment.
	 */
	public static void createEditDialog(final Activity activity, final Alarm alarm) {
        AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context, R.style.AlertDialogStyle), null)
        .setTitle(autoAlarmsString)
		.setMessage(Util.getString("edit-alarm-ask"))
		.setPositiveButton(Util.getString("yes"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					MainActivity.pageNr2 = MainActivity.NEW_ALARM_PAGE;
					MainActivity.editAlarm = alarm;
					
					MainActivity.ifEditingAlarm();
					
					dialog.dismiss();
					
					fragmentListener.onSwitchToNextFragment();
				}
		})
		.setNegativeButton(Util.getString("no"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
			}
		}).create();
        
        dialog.show();
        
        Util.setHoloButton(dialog);
        	
	}
	
	/**
	 * On yes it shows the progress dialog and starts deleteAlarmTask with the alarm's id;
	 * deleteAlarmTask handles the rest, including the count refresh.
	 */
	public void createDeleteDialog(final Activity activity, final Alarm alarm) {
        AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(MainActivity.context, R.style.AlertDialogStyle), null)
        .setTitle(autoAlarmsString)
		.setMessage(deleteAlarmQuestion)
		.setPositiveButton(Util.getString("yes"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					progressDialog.show();
					new deleteAlarmTask().execute(alarm.getAlarmId());
				}
		})
		.setNegativeButton(Util.getString("no"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
			}
		}).create();

        dialog.show();
        
        Util.setHoloButton(dialog);
	}
	
	/**
	 * Removes the entries whose id matches; it needs alarms to be loaded, since it is called only
	 * after a confirmed delete.
	 */
	public void removeAlarmWithId(String id){
		for(int i=0;i<alarms.size();i++){
			if(alarms.get(i).getAlarmId().equals(id))
				alarms.remove(i);
		}
	}
	
	
	/**
	 * Keeps the progress dialog from staying on screen after the fragment pauses; it is null when
	 * the screen was not built for this page.
	 */
	@Override
	public void onPause() {
		if(progressDialog != null)
			progressDialog.dismiss();
		
		super.onPause();
	}
	
	
	/**
	 * Fetches the app settings for the selected stock when one is set, otherwise for an empty
	 * stock id, and then starts the alarm load.
	 */
	private class getSettingsTask extends AsyncTask<String, Void, Void> {
		private String data = null;
		
		@Override
		protected Void doInBackground(String... params) {
			try {		
				// A value of -1 means no stock is selected, and the size check keeps get from
				// going out of range.
				if(MainActivity.selectedStock != -1 && MainActivity.stockItems != null && MainActivity.stockItems.size() > MainActivity.selectedStock){
					String stock = MainActivity.stockItems.get(MainActivity.selectedStock).getId();
					data = ApiManager.getSettings(ConfigAuto.appId, Util.language, stock, Util.getAllTimestamps());
				}else{
					data = ApiManager.getSettings(ConfigAuto.appId, Util.language, "", Util.getAllTimestamps());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			// On failure no alarm load starts; if the activity is gone nothing is shown, otherwise
			// a network check picks between the no-internet dialog and the other-problem dialog.
			if(data == null || MainActivity.activity == null){
				if(MainActivity.activity != null){
					if (!Util.HaveNetworkConnection(MainActivity.context)){
						
						progressDialog.dismiss();
						
						Util.createNoInternetDialog(MainActivity.context);
					}else{
						progressDialog.dismiss();
						Util.createOtherProblemDialog(MainActivity.context);
					}
				}
				
			}else{
				String languagesString = ApiManager.getSettingsString(data, "language");
				
				Util.getLanguage();
				
  				Util.languages = ApiManager.getLanguagesList(languagesString);
				
  				// When the user has not chosen a language, the server's default is used.
  				if(Util.language.equals(""))
  					Util.language = ApiManager.getDefaultLanguage(languagesString);
				
				if(languagesString != null){
					Util.saveLanguagesObject(languagesString);
					Util.loadLanguage(Util.language);
				}
				
				// These shared strings must be refreshed before the load, because fillList's push
				// redirect uses allString as the selected id.
				MainActivity.allString = Util.getString("all");
				MainActivity.commercialString = Util.getString("comercial");
				MainActivity.luxuryString = Util.getString("luxury");
				
				MainActivity.typeOfCars.clear();
				// Rebuilds the car-type choices with ids 0, 1 and 2 using the newly loaded labels.
				MainActivity.typeOfCars = new ArrayList<Item>(Arrays.asList(new Item("0", MainActivity.allString),new Item("1", MainActivity.commercialString), new Item("2", MainActivity.luxuryString)));
				
				Util.pageSize = ApiManager.getPageSize(data);
				
				progressDialog.dismiss();
				
				// The alarm requests start only after the settings succeed, so they use the
				// refreshed language.
				startTasks();
			}
		}
	}

	
}
