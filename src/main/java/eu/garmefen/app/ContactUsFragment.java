/*
 * Shows a contact screen as a list with two rows, email and phone, each with an icon from the
 * current theme, text from Util and a click listener. Tapping email opens a mail dialog with an
 * empty subject. Tapping phone opens a call dialog with a listener that logs call states.
 * Analytics events are logged when the screen is created and when either row fires.
 */
package eu.garmefen.app;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import eu.garmefen.util.ConfigAuto;
import eu.garmefen.util.InformationListAdapter;
import eu.garmefen.util.SettingsItem;
import eu.garmefen.util.Util;

import java.util.ArrayList;

public class ContactUsFragment extends Fragment {

	private InformationListAdapter adapter;
	private ArrayList<SettingsItem> items;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.contact_us_screen));
		
		// Inflated without a parent, so the view's layout params are set explicitly before
		// returning.
		View view = inflater.inflate(R.layout.information, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		items = new ArrayList<SettingsItem>();
		
		// Gets the email and phone icon resource ids from the current theme, in attribute order; a
		// missing attribute gives 0.
		TypedArray a = MainActivity.context.getTheme().obtainStyledAttributes(
				ConfigAuto.currentTheme, new int[] {R.attr.email, R.attr.phone});
		int email = a.getResourceId(0, 0);
		int phone = a.getResourceId(1, 0);
		a.recycle();
		// The listener fields are set by field initializers, which run before onCreateView, so
		// they already exist when the rows are built.
		items.add(new SettingsItem(email, Util.contact_email, onClickEmail));
		items.add(new SettingsItem(phone, Util.contact_phone, onClickPhone));
		
		adapter = new InformationListAdapter(getActivity(), items, false, "", "");
		listView.setAdapter(adapter);
		
		view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return view;
	}
	
	View.OnClickListener onClickEmail = new View.OnClickListener() {

		public void onClick(View v) {
			// A null or empty contact email makes the tap do nothing.
			if (Util.contact_email != null && !Util.contact_email.equals("")) {
				FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.send_autoroute_mail));
				Util.createSendMailDialog(getActivity(), Util.contact_email, "");
			}
		}
	};
	
	View.OnClickListener onClickPhone = new View.OnClickListener() {

		public void onClick(View v) {
			if (Util.contact_phone != null && !Util.contact_phone.equals("")) {
				PhoneCallListener phoneListener = new PhoneCallListener();
				FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.call_autoroute));
				// The dialog shows contact_phone and gets contact_phone_value as the number to
				// call.
				Util.createPhoneCallDialog(getActivity(), Util.contact_phone, Util.contact_phone_value, phoneListener);
			}
		}
		
	};
	
	/**
	 * isPhoneCalling becomes true when the call goes off hook and false again when the line
	 * returns to idle; each state is logged.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		private boolean isPhoneCalling = false;
		String LOG_TAG = "Autoroute call state";
		 
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (TelephonyManager.CALL_STATE_RINGING == state) {
				Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
			}
 
			if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
				Log.i(LOG_TAG, "OFFHOOK");
				isPhoneCalling = true;
			}
 
			if (TelephonyManager.CALL_STATE_IDLE == state) {
				Log.i(LOG_TAG, "IDLE");
 
				if (isPhoneCalling) { 
					isPhoneCalling = false;
				}
			}
		}
	}
}
