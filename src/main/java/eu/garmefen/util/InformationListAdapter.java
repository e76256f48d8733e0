/*
 * Renders SettingsItem rows, choosing a switch layout or a plain layout for each item. A switch
 * row is tied to a setting by comparing the item name with alarmNotifyString or emailAlarmsString.
 * Flipping that switch updates MainActivity through its activate methods and persists the state
 * with Util.saveNotificationState. Every row gets the item's icon when one is set, and the item's
 * click listener.
 */
package eu.garmefen.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import eu.garmefen.app.MainActivity;
import eu.garmefen.app.R;

import java.util.ArrayList;

public class InformationListAdapter extends BaseAdapter{

	private ArrayList<SettingsItem> items;
	private LayoutInflater layoutInflater;
	private boolean arrowVisible;
	private String emailAlarmsString;
	private String alarmNotifyString;

	public InformationListAdapter(Context context, ArrayList<SettingsItem>results, boolean arrowVisible, String alarmNotifyString, String emailAlarmsString) {
		this.items=results;
		this.arrowVisible=arrowVisible;
		this.layoutInflater=LayoutInflater.from(context);
		this.alarmNotifyString=alarmNotifyString;
		this.emailAlarmsString=emailAlarmsString;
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
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on each call; the passed-in view is ignored.
		if(items.get(position).hasSwitchButton()){
			view=layoutInflater.inflate(R.layout.info_list_item_switcher, null);
			Switch s = (Switch) view.findViewById(R.id.switch1);
			// Matching is by display name, so a switch item whose name matches neither string
			// shows a switch with its layout default state and no listener.
			if(items.get(position).getName().equals(alarmNotifyString)){
				s.setChecked(MainActivity.alarmNotifyChecked);
				// The listener is attached after setChecked, so setting the initial state does not
				// trigger a save.
				s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						//To avoid save the preferences even when the state has not changed
						if(isChecked!=MainActivity.alarmNotifyChecked){
							MainActivity.activateAlarmsNotifications(isChecked);
							Util.saveNotificationState();
						}
					}
				});
			}else if(items.get(position).getName().equals(emailAlarmsString)){
				s.setChecked(MainActivity.emailAlarmsChecked);
				s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The same guard as the alarm switch: only a real change of the stored
						// flag activates and saves.
						if(isChecked!=MainActivity.emailAlarmsChecked){
							MainActivity.activatePremiumMailNotifications(isChecked);
							Util.saveNotificationState();
						}						
					}
				});
			}
			
			TextView textview = (TextView) view.findViewById(R.id.textview);
			textview.setText(items.get(position).getName());
		}else{
			view=layoutInflater.inflate(R.layout.info_list_item, null);
			TextView textview = (TextView) view.findViewById(R.id.textview);
			textview.setText(items.get(position).getName());
			// Without arrowVisible, the arrow keeps its visibility from the layout.
			if(arrowVisible){
				ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow_image);
				arrowImage.setVisibility(View.VISIBLE);
			}
		}
		ImageView image= (ImageView) view.findViewById(R.id.image);
		// A null drawable id leaves the layout's default image in place.
		if(items.get(position).getDrawableId()!=null){
			image.setImageResource(items.get(position).getDrawableId());
		}

		view.setOnClickListener(items.get(position).getListener());
		return view;
	}
}
