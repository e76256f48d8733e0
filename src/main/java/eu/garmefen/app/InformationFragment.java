/*
 * Shows the settings list of the fourth page and handles each row's action. onCreateView builds
 * the rows and their adapter and keeps both in static fields, so the static logout dialog can
 * relabel the last row, which is always the login/logout entry. Some rows switch page by setting
 * MainActivity.pageNr4 and calling the fragment listener. Others first start an AsyncTask that
 * fetches data through ApiManager behind a shared progress dialog, then switch page in
 * onPostExecute. MainActivity.onClickedMyAccount carries a pending My Account request across a
 * login or a rebuild of the view.
 */
package eu.garmefen.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.util.ConfigAuto;
import eu.garmefen.util.CustomAlertDialogBuilder;
import eu.garmefen.util.InformationListAdapter;
import eu.garmefen.util.Language;
import eu.garmefen.util.LoginDialogCreator;
import eu.garmefen.util.SettingsItem;
import eu.garmefen.util.Util;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

/*
 * Fragment with information list items, like My Account, Languages etc
 */
public class InformationFragment extends Fragment {
	
	/**
	 * Static so that createLogoutDialog and afterLoggedIn can reach the current rows. Both read
	 * the last element, so the login/logout row must stay the last one added.
	 */
	private static ArrayList<SettingsItem> items;
	private static InformationListAdapter adapter;
	private AlertDialog languagesDialog;
	
	private ProgressDialog progressDialog;
	/**
	 * Must be set through setFragmentListener before any row that switches page is tapped, and
	 * before a fetch task finishes successfully.
	 */
	private MainActivity.PageFragmentListener fragmentListener;
	private LoginDialogCreator loginDialogCreator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.information, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        
        // The list is built only on the information root. Other states return the empty
        // layout.
        if (MainActivity.currentPageType == MainActivity.PAGE4 && MainActivity.pageNr4 == MainActivity.INFO_PAGE) {
	        Util.getNotificationState();
	        
	        loginDialogCreator = new LoginDialogCreator();
	        loginDialogCreator.setLoginManager(loginManager);
	        
	        progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			progressDialog.setCancelable(false);
	       
	        items = new ArrayList<SettingsItem>();
	        // Each attribute is resolved from the current theme. The index passed to getResourceId
	        // follows this array's order, not the order in which rows are added: language is index
	        // 3 and logout is 4. A missing attribute yields 0.
	        TypedArray a = MainActivity.context.getTheme().obtainStyledAttributes(ConfigAuto.currentTheme, new int[] {
	        		R.attr.myAccount, R.attr.about, R.attr.phone, R.attr.language, R.attr.logout, R.attr.gevraagdPages, R.attr.alarm, R.attr.mail_opened});
	        int myAccountResourceId = a.getResourceId(0, 0);
	        int aboutResourceId = a.getResourceId(1, 0);
	        int phoneResourceId = a.getResourceId(2, 0);
	        int languageResourceId = a.getResourceId(3, 0);
	        int logoutResourceId = a.getResourceId(4, 0);
	        int gevraagdPagesResourceId = a.getResourceId(5, 0);
	        int alarmResourceId = a.getResourceId(6, 0);
	        int emailResourceId = a.getResourceId(7, 0);
	        // The TypedArray is returned to the pool once all ids are read, so it must not be used
	        // after this call.
	        a.recycle();
	        
	        items.add(new SettingsItem(myAccountResourceId, Util.getString("my-account"), onClickMyAccount, false));
	        items.add(new SettingsItem(aboutResourceId, Util.getString("about"), onClickAbout, false));
	        items.add(new SettingsItem(phoneResourceId, Util.getString("contact-us"), onClickContactUs, false));
	        items.add(new SettingsItem(gevraagdPagesResourceId, Util.getString("gevraagd-pages"), onClickGevraagdPages, false));
	        // These two rows have no click listener and pass true. The adapter below receives the
	        // same two labels, which lets it treat them differently from the other rows.
	        items.add(new SettingsItem(alarmResourceId, Util.getString("alarm-notify"), null, true));
	        items.add(new SettingsItem(emailResourceId, Util.getString("email-alarms"), null, true));
	        items.add(new SettingsItem(languageResourceId, Util.getString("language"), onClickLanguage));
	        // The last row's label follows the login state: "logout" when a token exists,
	        // otherwise "login". Both labels use the same click handler.
	        if (Util.token != null && !Util.token.equals(""))
	        	items.add(new SettingsItem(logoutResourceId, Util.getString("logout"), onClickLogout));
	        else
	        	items.add(new SettingsItem(logoutResourceId, Util.getString("login"), onClickLogout));
	        
	        adapter = new InformationListAdapter(getActivity(), items, true, Util.getString("alarm-notify"), Util.getString("email-alarms"));
	        listView.setAdapter(adapter);
	        
	        view.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
	        
	        // Resumes a My Account request that was still pending when the view was rebuilt, for
	        // example after a login made during that request.
	        if (MainActivity.onClickedMyAccount) {
	        	progressDialog.show();
				MainActivity.onClickedMyAccount = false;
				new getMyAccountTask().execute();
	        }
        }
        
        return view;
    }
    
    public void setFragmentListener(MainActivity.PageFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;		
	}
    
    View.OnClickListener onClickMyAccount = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is set first and then cleared when a token exists. Without a token it stays
			// true, so afterLoggedIn fetches the account once the login finishes. Clearing
			// userDetails drops any account data left from an earlier fetch.
			MainActivity.onClickedMyAccount = true;	
			Util.userDetails = null;
			
			if (Util.token != null && !Util.token.equals("")) {
				MainActivity.onClickedMyAccount = false;
				progressDialog.show();
				new getMyAccountTask().execute();
			} else {
				MainActivity.onClickedMyAccount = true;
				loginDialogCreator.createLoginDialog();
			}
		}
	};
	
    View.OnClickListener onClickAbout = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			progressDialog.show();		
			new getAboutTask().execute();
		}
	};
	
	View.OnClickListener onClickContactUs = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Contact details already held in Util are reused. Only when either one is null is a
			// fetch started before the page switch.
			if (Util.contact_email != null && Util.contact_phone != null) {
				MainActivity.pageNr4 = MainActivity.CONTACT_US_PAGE;
				fragmentListener.onSwitchToNextFragment();
			} else {
				progressDialog.show();				
	        	new getContactInfosTask().execute();	
			}
		}
	};
	
	View.OnClickListener onClickGevraagdPages = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.pageNr4 = MainActivity.GEVRAAGD_PAGES;
			fragmentListener.onSwitchToNextFragment();
		}
	};
    
	View.OnClickListener onClickLanguage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When no language list has been loaded, the tap does nothing.
			if (Util.languages != null) {
				createDialogLanguages(Util.languages);
			}
		}
	};
	
	View.OnClickListener onClickLogout = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Util.token != null && !Util.token.equals(""))
				createLogoutDialog();
			else
				loginDialogCreator.createLoginDialog();
		}
	};
	
	/**
	 * Static, and it relies on items and adapter having been set by onCreateView on the
	 * information root. Confirming logs out, relabels the last row to "login", resets the
	 * notification toggles (alarm off, email on), saves that state and redraws the list.
	 */
	public static void createLogoutDialog() {
		AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper((MainActivity.context), R.style.AlertDialogStyle), null).setTitle(Util.getString("logout"))
		.setMessage(Util.getString("logout-ask"))
		.setPositiveButton(Util.getString("yes"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.logout();
				items.get(items.size() - 1).setName(Util.getString("login"));
				MainActivity.alarmNotifyChecked = false;
				MainActivity.emailAlarmsChecked = true;
				Util.saveNotificationState();
				adapter.notifyDataSetChanged();
			}
		})
		.setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();		
		
		dialog.show();
		Util.setHoloButton(dialog);
	}
	
	/**
	 * The items parameter here is the language list and hides the static settings list of the same
	 * name, so the picker callbacks index languages. Picker value i shows the name of items[i].
	 */
	public void createDialogLanguages(ArrayList<Language> items) {  
        View dialogContentView = MainActivity.activity.getLayoutInflater().inflate(R.layout.dialog, null);
        final NumberPicker picker = (NumberPicker) dialogContentView.findViewById(R.id.number_picker); 	        
        
        String[] array = new String[items.size()];
        for (int i = 0; i < items.size(); i++)
        	array[i] = items.get(i).getName();

        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(array);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // The picker is preselected on the entry whose id equals Util.language. If nothing
        // matches, or the language is null, it keeps its default value.
        for (int i = 0; i < items.size(); i++) {
        	Log.d("*** language ", items.get(i).getLanguageId() + " " + items.get(i).getName());
        	if (Util.language != null)
	        	if (Util.language.equals(items.get(i).getLanguageId()))
	        		picker.setValue(i);
        }
        
        // Any language dialog still showing is closed first, so repeated taps do not stack
        // dialogs.
        if (languagesDialog != null && languagesDialog.isShowing())
        	languagesDialog.dismiss();
        languagesDialog = new CustomAlertDialogBuilder(new ContextThemeWrapper((MainActivity.context), R.style.AlertDialogStyle), (dialogContentView))
			.setTitle(Util.getString("language"))
	       .setPositiveButton(Util.getString("done"),
	               new DialogInterface.OnClickListener() { 
	                   public void onClick(DialogInterface dialog, int whichButton) {
	                       Language language = items.get(picker.getValue());
	                       // Reloading happens only on a real change. If the current language is
	                       // "nl" and "nl" is picked again, the dialog just closes; picking
	                       // another id saves it, loads its strings, refreshes the app and redraws
	                       // this list.
	                       if (!language.getLanguageId().equals(Util.language)) {
	                    	   Util.language = language.getLanguageId();
	                    	   Util.saveLanguage();
	                    	   Util.loadLanguage(Util.language);
	                    	   Util.refreshAfterLanguageChanged();
	                    	   adapter.notifyDataSetChanged();
	                       }
	                       languagesDialog.dismiss();
	                   } 
	               })
	       .setNegativeButton(Util.getString("back"), 
	               new DialogInterface.OnClickListener() { 
	                   public void onClick(DialogInterface dialog, int whichButton) {
	                	   dialog.dismiss();
	                   } 
	               })
	       .setIcon(null)
	       .create();
        languagesDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.edit_language_picker));
        languagesDialog.show();
        Util.setHoloButton(languagesDialog);
	}
	
	/**
	 * Called through loginManager once a login succeeds, which turns the last row into "logout". A
	 * pending My Account request starts its fetch here, and that task closes the progress dialog;
	 * otherwise the dialog is closed directly.
	 */
	public void afterLoggedIn() {
		items.get(items.size() - 1).setName(Util.getString("logout"));
		adapter.notifyDataSetChanged();
		if (MainActivity.onClickedMyAccount) {
			MainActivity.onClickedMyAccount = false;
			new getMyAccountTask().execute();
		} else {
			progressDialog.dismiss();
		}
	}
	
	LoginDialogCreator.LoginManager loginManager = new LoginDialogCreator.LoginManager() {
		
		@Override
		public void afterLogin() {
			afterLoggedIn();
		}
	};
	
	/**
	 * Each task fetches in doInBackground, where any exception is caught and leaves data null. It
	 * handles the result in onPostExecute on the UI thread, which always closes the progress
	 * dialog first.
	 */
	private class getAboutTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... arg0) {
			try {
				data = ApiManager.getAbout(ConfigAuto.appId, Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			if (data != null) {
				// The About page opens only when the response parses to a non-null string.
				// Otherwise nothing more happens.
				String str = ApiManager.getAbout(data);
				if (str != null) {
					MainActivity.aboutString = str;
					MainActivity.pageNr4 = MainActivity.ABOUT_PAGE;
					fragmentListener.onSwitchToNextFragment();
				}
			} else {
				// A null response shows a no-internet dialog when the device is offline, and a
				// general problem dialog otherwise.
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
				else
					Util.createOtherProblemDialog(getActivity());
			}
		}
	}
	
	private class getContactInfosTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				data = ApiManager.getContactInfoWithAppId(ConfigAuto.appId, Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			if (data != null) {
				// The return value of getContactInfo is not used here. Any non-null response opens
				// the contact page, and a failed request while online only closes the progress
				// dialog.
				ApiManager.getContactInfo(data);
				MainActivity.pageNr4 = MainActivity.CONTACT_US_PAGE;
				fragmentListener.onSwitchToNextFragment();
			} else {
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
			}
		}
	}
	
	private class getMyAccountTask extends AsyncTask<String, Void, Void> {
		private String data;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Without a token, data becomes "" rather than null, so the result goes through
				// the error checks below instead of the network-dialog branch.
				if (Util.token != null && !Util.token.equals("")) {
					data = ApiManager.getUserDetailsWithToken(Util.token, ConfigAuto.appId, Util.language);
				} else
					data = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			if (data != null) {
				if (ApiManager.isError(data)) {
					// Of the error responses, only a login error shows the token-expired dialog.
					// That dialog gets loginManager, so a new login ends in afterLoggedIn.
					if (ApiManager.isLoginError(data)) {
						Util.createTokenExpiredDialog(loginManager);
						adapter.notifyDataSetChanged();
					}
				} else {
						Util.userDetails = ApiManager.getUserDetails(data);
						// The My Account page opens only when the user details parse to a non-null
						// value.
						if (Util.userDetails != null) {
							MainActivity.pageNr4 = MainActivity.MY_ACCOUNT_PAGE;
							fragmentListener.onSwitchToNextFragment();
						}
				}
			} else {
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
			}
		}
	}
	
	public class LanguageListAdapter extends BaseAdapter {
		private ArrayList<Language> items;
        private LayoutInflater layoutInflater;
        private int selectedItem;
        
        public LanguageListAdapter(Context context, ArrayList<Language> items) {
        	setSelectedItem(0);
        	this.items = items;
            layoutInflater = LayoutInflater.from(context);            
        }

        @Override
        public int getCount() { // return the number of items in the list
        	return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * A new row is inflated on every call, and the recycled view passed in is not reused. Each
         * row shows only the language name at its position.
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {        	
            view = layoutInflater.inflate(R.layout.list_item, null);
            view.setSelected(true);
            TextView textview = (TextView) view.findViewById(R.id.text_view1);
            textview.setText(items.get(position).getName());
            return view;
        }

		/**
		 * selectedItem starts at 0 and is read and written only through these accessors.
		 */
		public int getSelectedItem() {
			return selectedItem;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}
    }
	
	public interface InformationListManager {
		public void onChangedItem();
	}
}
