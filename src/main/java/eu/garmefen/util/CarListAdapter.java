/*
 * Builds one row per Car showing brand and model, formatted date, mileage, prices and, when
 * Util.token is non-empty, a photo. In editing mode each row shows a checkbox driven by
 * selectedItems instead of the arrow and green circle. selectedItems is sized from items and
 * reallocated in notifyDataSetChanged, so any checks must be reapplied through setCheckedItems
 * after that call. Rendering the last row asks the CarListManager for the next page, so the list
 * grows as the user scrolls to its end.
 */
package eu.garmefen.util;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.garmefen.app.MainActivity;
import eu.garmefen.app.R;

import java.util.ArrayList;
import java.util.Locale;

public class CarListAdapter extends BaseAdapter{
	
	
	private boolean showCircles =false;
	private ArrayList<Car> items;
	private LayoutInflater layoutInflater;
	private BitmapManager bitmapManager;
	private CarListManager carListManager;
	/**
	 * Indexed by list position; its length matches items.size() as of construction or the last
	 * notifyDataSetChanged, so items must not grow without that call before editing-mode rows are
	 * drawn.
	 */
	private boolean[] selectedItems;
	private boolean editingOptionActivated=false;
	
	/**
	 * The list is kept by reference, so items the caller adds later are counted by getCount.
	 */
	public CarListAdapter(Context context, ArrayList<Car> results, CarListManager carListManager) {
		this.items=results;
		selectedItems= new boolean[items.size()];
		this.layoutInflater=LayoutInflater.from(context);
		this.bitmapManager=new BitmapManager(context);
		this.carListManager=carListManager;
        
    }
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Rows are built straight from items, so getItem and getItemId return null and 0 for every
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reallocating clears every selection and resizes the array to the current item count
		// before the views are rebuilt.
		selectedItems= new boolean[items.size()];
		super.notifyDataSetChanged();
	}

	/**Set the flag indicating that the circles will be visible. Need to call notifyDataSetChanged to refresh the view*/
	public void showGreenCircles(){
		showCircles=true;
	}

	/**Sets whether the editing option is activated
	 * 
	 * @param option True to activate the editing option*/
	public void setEditingOption(boolean option){
		editingOptionActivated=option;
	}

	/**Checks if the editing option is activated or not
	 * 
	 * @return True if the editingOption is activated, false if not*/
	public boolean isEditingOptionActivated() {
		return editingOptionActivated;
	}

	/**
	 * Keys are list positions; only entries whose value is true set a flag, and entries stored as
	 * false stay cleared. The views are not refreshed here.
	 */
	public void setCheckedItems(SparseBooleanArray checkedItems){
		//Resets the array
		for(int i=0;i<selectedItems.length;i++){
			selectedItems[i]=false;
		}
		for(int i=0;i<checkedItems.size();i++){
			int key=checkedItems.keyAt(i);
			if(checkedItems.get(key))
				selectedItems[key]=true;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no state from an
		// earlier row carries over.
		View view=layoutInflater.inflate(R.layout.car_list_item, null);

		TextView brand =(TextView) view.findViewById(R.id.brand);
		TextView date =(TextView) view.findViewById(R.id.date);
		TextView mileage =(TextView) view.findViewById(R.id.mileage);
		ImageView greenCircle= (ImageView) view.findViewById(R.id.green_circle);
		CheckBox checkBox=(CheckBox) view.findViewById(R.id.checkbox);
		// The checkbox only reflects selectedItems and cannot be toggled by tapping it directly.
		checkBox.setClickable(false);
		ImageView arrowImage = (ImageView) view.findViewById(R.id.arrow_image);

		if(editingOptionActivated){
			checkBox.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);
			if(selectedItems[position])
				checkBox.setChecked(true);
			else
				checkBox.setChecked(false);
			greenCircle.setVisibility(View.GONE);
		}else{
			checkBox.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			//Show the green circle or not
			if(showCircles){
				if(!items.get(position).isRead()){
					greenCircle.setVisibility(View.VISIBLE);
				}else{
					greenCircle.setVisibility(View.INVISIBLE);
				}
			}
		}

		brand.setText(items.get(position).getBrand()+" "+items.get(position).getModelName());
		String dateString= Util.getFormattedDate(items.get(position).getFabricationDate());
		// If the date cannot be formatted, the date view keeps its layout text.
		if(dateString!=null)
			date.setText(dateString);
		// Dots and commas are stripped before parsing, so the rest must be digits. Example:
		// "12.500" becomes 12500, which is at least 1000, and is shown as "12.500"; "850" is shown
		// as "850"; an empty value shows only the km label.
		String replaceString=items.get(position).getMileage().replace(".", "");
		replaceString=replaceString.replace(",", "");
		String mile;
		if(!replaceString.equals("")){
			int mil=Integer.parseInt(replaceString);
			if(mil>=1000){
				// Locale.US keeps the dot as separator on every device, e.g. 1234 gives 1.234 with
				// "%.3f".
				mile=String.format(Locale.US, "%.3f", mil/1000.0F);
			}else{
				mile=String.valueOf(mil);
			}
		}else{
			mile="";
		}
		mileage.setText(mile+" "+Util.getString("km"));

		LinearLayout pricesLayout = (LinearLayout) view.findViewById(R.id.prices_layout);
		// Prices start hidden and become visible only in the token branch below, so without a
		// token the price view is added but never shown.
		pricesLayout.setVisibility(View.INVISIBLE);
		
		//Add the view for the prices in the corresponding layout
		View priceView = Util.getPriceView(MainActivity.activity, items.get(position).getNlPrice(), 
				MainActivity.context.getResources().getDrawable(R.drawable.nl_price_icon_with_line), items.get(position).getEurPrice(), 
				MainActivity.context.getResources().getDrawable(R.drawable.eu_price_icon_with_line), items.get(position).getExtPrice(), 
				MainActivity.context.getResources().getDrawable(R.drawable.eu_price_icon_with_line), MainActivity.context.getResources().getColor(R.color.gray_text));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// getPriceView can return null, in which case nothing is added to the layout.
		if(priceView!=null){
			priceView.setLayoutParams(lp);
			pricesLayout.addView(priceView);
		}

		ImageView image= (ImageView) view.findViewById(R.id.image);
		RelativeLayout imageLayout =(RelativeLayout) view.findViewById(R.id.image_layout);
		//Show the image only when there is a token
		if(Util.token!=null && !Util.token.equals("")){
			//Adjust the image size
			RelativeLayout.LayoutParams lp2= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			image.setLayoutParams(lp2);
			imageLayout.setVisibility(View.VISIBLE);
			pricesLayout.setVisibility(View.VISIBLE);
			// Stores the photo URL as the image view's tag, then passes the same URL to
			// bitmapManager to load into that view.
			image.setTag(items.get(position).getCarPhotoUrl());
			bitmapManager.displayImage(items.get(position).getCarPhotoUrl(), MainActivity.activity, image, null, true, false);
		}

		// This fires on every render of the last row, so redrawing it calls getNextPage again; the
		// manager must tolerate repeated calls.
		if(position==items.size()-1)
			carListManager.getNextPage();

		return view;
	}
	
	/**
	 * Implemented by the owner of the list and called from getView when the last row is drawn.
	 */
	public interface CarListManager{
		public void getNextPage();
	}
}
