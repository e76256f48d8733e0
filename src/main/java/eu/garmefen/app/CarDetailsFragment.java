/*
 * Builds a car details screen from the car that MainActivity's static state marks as selected for
 * the current tab type. onCreateView inflates the layout and, only when that tab's page counter is
 * on its details page, caches the views and calls fillWithData. fillWithData wires the contact
 * taps, fills the header and price view, appends label/value rows through addNewItem, sizes the
 * photo pager and adds a location row. Tapping that row geocodes the address, stores the
 * coordinates in MainActivity's fields for the tab, moves the tab's counter to its map page and
 * calls the listener given through setFragmentListener. The scaled image size set in fillWithData
 * is read by the pager adapter when it builds each page.
 */
package eu.garmefen.app;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.util.BitmapManager;
import eu.garmefen.util.CarDetails;
import eu.garmefen.util.CarPhoto;
import eu.garmefen.util.ConfigAuto;
import eu.garmefen.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CarDetailsFragment extends Fragment {
	
	private TextView phoneNumber, email;
	private ScrollView scrollView;
	private TextView carBrand, carCompany;
	private ImageView phoneIcon, emailIcon;
	private RelativeLayout layout3;
	private LinearLayout parentLayout, carDetailsLayout, carDetailsLayoutBottom;
	private PagerAdapter pageAdapter;
	private ViewPager viewPager;
	private ProgressDialog progressDialog;
	private MainActivity.PageFragmentListener fragmentListener;
	private LayoutInflater layoutInflater;
	/**
	 * Display width in physical pixels; the first photo is scaled to fill this width.
	 */
	private int screenWidth;
	/**
	 * Scaled size of the first photo, computed in fillWithData and used by PhotoPagerAdapter for
	 * every page's image view.
	 */
	private int imageHeight;
	private int imageWidth;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.cardetails_screen, container, false);
		Log.d("Details fragment", " ");
		
		// Each tab type keeps its own page counter and its own details page. On any other page the
		// inflated layout is returned unfilled.
		if ((MainActivity.currentPageType == MainActivity.PAGE1 && MainActivity.pageNr1 == MainActivity.DETAILS_PAGE)
				|| (MainActivity.currentPageType == MainActivity.PAGE2 && MainActivity.pageNr2 == MainActivity.DETAILS_ALARM_PAGE)
				|| (MainActivity.currentPageType == MainActivity.PAGE3 && MainActivity.pageNr3 == MainActivity.DETAILS_PREMIUM_PAGE)) {
			
			FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.car_details_screen));
			
			// Not cancelable; it is shown and dismissed around the switch to the map page in the
			// location row's click handler.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			progressDialog.setCancelable(false);
			
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
			carBrand = (TextView) view.findViewById(R.id.car_brand);
	        carCompany = (TextView) view.findViewById(R.id.car_company);
	        phoneIcon = (ImageView) view.findViewById(R.id.phone_icon);
	        phoneNumber = (TextView) view.findViewById(R.id.phone_number);
	    	emailIcon = (ImageView) view.findViewById(R.id.email_icon);
	    	email = (TextView) view.findViewById(R.id.email);
	        layout3 = (RelativeLayout) view.findViewById(R.id.layout3);
	        carDetailsLayout = (LinearLayout) view.findViewById(R.id.car_details);
	        carDetailsLayoutBottom = (LinearLayout) view.findViewById(R.id.car_details_bottom);
	        // Used by addNewItem and the location row, so fillWithData depends on onCreateView
	        // having set this and the view fields first.
	        layoutInflater = getActivity().getLayoutInflater();
	        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
	        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
	        
	        // Fills the screen from the selected car of the current tab type; if that car is null,
	        // fillWithData is skipped and parentLayout is never made visible here.
	        switch(MainActivity.currentPageType) {
            case MainActivity.PAGE1:
            	if (MainActivity.selectedCar != null) {
            		fillWithData(MainActivity.selectedCar);
            	}
            break;
            case MainActivity.PAGE2:
            	if (MainActivity.selectedCarAutoAlarm != null) {
            		fillWithData(MainActivity.selectedCarAutoAlarm);
            	}
    		break;
            case MainActivity.PAGE3:
            	if (MainActivity.selectedCarPremiumMail != null) {
            		fillWithData(MainActivity.selectedCarPremiumMail);
            	}
            break;
    		}
		}
		
		return view;
	}
	
	/**
	 * Every call appends views to layout3, carDetailsLayout and carDetailsLayoutBottom, so a
	 * second call on the same view adds a second set of rows.
	 */
	public void fillWithData(final CarDetails carDetails) {
		
		// One params instance is shared by every detail row and by the location row.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		View.OnClickListener phoneCallListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty phone makes the tap do nothing; the dialog gets both the shown
				// number and a separate number to call.
				if (carDetails.getPhone() != null && !carDetails.getPhone().equals("")) {
					PhoneCallListener phoneListener = new PhoneCallListener();
					FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.call_contact));
					Util.createPhoneCallDialog(getActivity(), carDetails.getPhone(), carDetails.getPhoneToCall(), phoneListener);
				}
			}
			
		};
		
		phoneIcon.setOnClickListener(phoneCallListener);
		phoneNumber.setOnClickListener(phoneCallListener);
		
		View.OnClickListener emailSendListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (carDetails.getEmail() != null && !carDetails.getEmail().equals("")) {
					// Subject is brand then ", model": brand "Audi" with model "A4" gives "Audi,
					// A4"; a null brand with model "A4" gives ", A4".
					String subject = "";
					if (carDetails.getBrand() != null) subject += carDetails.getBrand();
					if (carDetails.getModelName() != null) subject += ", " + carDetails.getModelName();
					FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.send_contact_mail));
					Util.createSendMailDialog(getActivity(), carDetails.getEmail(), subject);
				}
			}
			
		};
		
		emailIcon.setOnClickListener(emailSendListener);
		email.setOnClickListener(emailSendListener);
		
		// Both header parts give "Brand Model", and a brand alone gives the brand; with a null
		// brand the text view keeps its layout text.
		if (carDetails.getHeaderBrand() != null && carDetails.getHeaderModelName() != null) {
	    	carBrand.setText(carDetails.getHeaderBrand()+" "+carDetails.getHeaderModelName());
    	}
		else if (carDetails.getHeaderBrand() != null) {
			carBrand.setText(carDetails.getHeaderBrand());
		}
    	carCompany.setText(Util.getString("company")+": "+carDetails.getCompanyName());
		
    	// The three header prices are passed with their icons, the EUR and external prices sharing
    	// one icon; a null result adds nothing to layout3.
    	View layout = Util.getPriceViewWithImages(getActivity(), carDetails.getHeaderNlPrice(),
				MainActivity.context.getResources().getDrawable(R.drawable.nl_price_icon),
				carDetails.getHeaderEurPrice(),
				MainActivity.context.getResources().getDrawable(R.drawable.eu_price_icon),
				carDetails.getHeaderExtPrice(),
				MainActivity.context.getResources().getDrawable(R.drawable.eu_price_icon));
    	
    	if (layout != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
	    	layout.setLayoutParams(params);
	    	layout3.addView(layout);
	    	layout3.invalidate();
    	}
    	
    	if (carDetails.getPhone() != null) {
			phoneNumber.setText(carDetails.getPhone());
		}

		if (carDetails.getEmail() != null) {
			email.setText(carDetails.getEmail());
		}
    	
    	// Each non-null field appends one row, in the order of these checks, which is the order on
    	// screen; null fields are skipped, but an empty string still adds a row.
    	if (carDetails.getFabricationDate() != null) {
    		addNewItem(Util.getString("fabrication-date"), carDetails.getFabricationDate(), layoutParams);
    	}
    	if (carDetails.getNlPrice() != null) {
    		addNewItem(Util.getString("NL-price"), carDetails.getNlPrice(), layoutParams);
    	}
    	if (carDetails.getExtPrice() != null) {
    		addNewItem(Util.getString("EXT-price"), carDetails.getExtPrice(), layoutParams);
    	}
    	if (carDetails.getEurPrice() != null) {
    		addNewItem(Util.getString("EUR-price"), carDetails.getEurPrice(), layoutParams);
    	}
		if (carDetails.getEuroCategory() != null) {
    		addNewItem(Util.getString("euro-category"), carDetails.getEuroCategory(), layoutParams);
    	}
    	if (carDetails.getMileage() != null) {
    		addNewItem(Util.getString("mileage"), carDetails.getMileage(), layoutParams);
    	}
    	if (carDetails.getBrand() != null) {
    		addNewItem(Util.getString("brand"), carDetails.getBrand(), layoutParams);
    	}
    	if (carDetails.getModelName() != null) {
    		addNewItem(Util.getString("model"), carDetails.getModelName(), layoutParams);
    	}
    	if (carDetails.getFuelName() != null) {
			addNewItem(Util.getString("fuel"), carDetails.getFuelName(), layoutParams);
		}
    	if (carDetails.getTransmission() != null) {
			addNewItem(Util.getString("transmission-type"), carDetails.getTransmission(), layoutParams);
    	}
    	if (carDetails.getPowerHp() != null) {
			addNewItem(Util.getString("hp"), carDetails.getPowerHp(), layoutParams);
    	}
    	if (carDetails.getChasisNumber() != null) {
			addNewItem(Util.getString("chasis-number"), carDetails.getChasisNumber(), layoutParams);
    	}
    	if (carDetails.getDisplacement() != null) {
			addNewItem(Util.getString("displacement"), carDetails.getDisplacement(), layoutParams);
    	}
    	if (carDetails.getCo2() != null) {
			addNewItem(Util.getString("co2"), carDetails.getCo2(), layoutParams);
    	}
    	if (carDetails.getWeight() != null) {
			addNewItem(Util.getString("weight"), carDetails.getWeight(), layoutParams);
    	}
    	if (carDetails.getColor() != null) {
			addNewItem(Util.getString("color"), carDetails.getColor(), layoutParams);
    	}
    	if (carDetails.getExtraIds() != null) {
			addNewItem(Util.getString("extras"), carDetails.getExtraIds(), layoutParams);
    	}
    	
    	// Forwards drags on the photo pager to the surrounding scroll view
    	viewPager.setOnTouchListener(new View.OnTouchListener() {
    		
			// These persist across events because one listener instance serves every touch on the
			// pager.
			private float startX, startY, endX, endY;
			private int x, y;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
    	    	case MotionEvent.ACTION_DOWN:
    	    		startX = event.getRawX();
    	    		startY = event.getRawY();
    	    		break;
    	    	case MotionEvent.ACTION_UP:
    	    		endX = event.getRawX();
    	    		endY = event.getRawY();
    	    		x = (int) (endX - startX);
    	    		y = (int) (endY - startY);
    	    		scrollView.smoothScrollBy(x, -y);
    	    		break;
    	    	case MotionEvent.ACTION_MOVE:
    	    		endX = event.getRawX();
    	    		endY = event.getRawY();
    	    		x = (int) (endX - startX);
    	    		y = (int) (endY - startY);
    	    		scrollView.smoothScrollBy(x, -y);
    	    		startX = endX;
    	    		startY = endY;
    	    		break;
    	    	}
				// Called on every event so the parent does not intercept the gesture; returning
				// false still lets the pager handle its own swipes.
				viewPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
    	});
    	
    	// An empty photo list gets a placeholder with an empty path and size 300x210, which the
    	// adapter shows as the theme's no-image drawable.
    	ArrayList<CarPhoto> photos = carDetails.getPhotos();
    	if (photos.size() == 0) {
    		CarPhoto cp = new CarPhoto("", 300, 210);
    		photos.add(cp);
    	}
		if (photos.size() > 0) {
			pageAdapter = new PhotoPagerAdapter(getActivity(), photos);
			// The first photo is scaled to the screen width whether it is wider or narrower than
			// the screen. On a 1080-pixel-wide screen the placeholder gives a ratio of 1080/300 =
			// 3.6, so the page is 1080 wide and 210*3.6 = 756 high.
			int imageHeight1 = photos.get(0).getHeight();
			int imageWidth1 = photos.get(0).getWidth();
			float imageResultWidth;
			
			imageHeight = 0;
			imageWidth = 0;
			if (screenWidth <= imageWidth1) {
				imageResultWidth = ((float)screenWidth/(float)imageWidth1);
				imageHeight = (int) ((float)imageHeight1 * imageResultWidth);
				imageWidth = (int) ((float) imageWidth1*imageResultWidth);
			} else {
				imageResultWidth = ((float)screenWidth/(float)imageWidth1);
				imageHeight = (int) ((float)imageHeight1 * imageResultWidth);
				imageWidth = (int) ((float) imageWidth1*imageResultWidth);
			}
			// The pager takes the first photo's scaled height, and every page reuses that same
			// size.
			viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
			viewPager.setAdapter(pageAdapter);
		} else {
			viewPager.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}
			
		// Location row; it is inflated without a parent, so layout params are set explicitly
		// below.
		View view = layoutInflater.inflate(R.layout.small_list_item, null);
		TextView textView1 = (TextView) view.findViewById(R.id.text_view1);
		textView1.setText(Util.getString("car-location"));
		TextView textView2 = (TextView) view.findViewById(R.id.text_view2);
		textView2.setText(carDetails.getAddress());
		view.setLayoutParams(layoutParams);
		
		ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
		arrow.setVisibility(View.VISIBLE);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getActivity() is null once the fragment is detached, and then the tap does
				// nothing.
				if (getActivity() != null) {
					Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
					List<Address> address;
					
					try {
						// Asks for at most one match; an empty or null result, or an IOException
						// (only printed), leaves the screen unchanged.
						address = coder.getFromLocationName(carDetails.getAddress(), 1);
						if (address != null && address.size() > 0) {
							Address location = address.get(0);
							double longi = location.getLongitude();
							double lati = location.getLatitude();
							String latitude = String.valueOf(lati);
							String longitude = String.valueOf(longi);
							if (isNumeric(latitude) && isNumeric(longitude)) {
								progressDialog.show();
								
								// Each tab type has its own coordinate, address and page-counter
								// fields. Setting the counter to the map page decides what the
								// listener switch shows next.
								switch(MainActivity.currentPageType) {
				    	        	case MainActivity.PAGE1:
				    	        		MainActivity.latitude = latitude;
				    	        		MainActivity.longitude = longitude;
				    	        		MainActivity.address = carDetails.getAddress();
				    	        		MainActivity.pageNr1 = MainActivity.MAP_PAGE;
				    	        	break;
				    	        	case MainActivity.PAGE2:
				    	        		MainActivity.latitudeAlarm = latitude;
				    	        		MainActivity.longitudeAlarm = longitude;
				    	        		MainActivity.addressAlarm = carDetails.getAddress();
				    	        		MainActivity.pageNr2 = MainActivity.MAP_ALARM_PAGE;
				    				break;
				    	        	case MainActivity.PAGE3:
				    	        		MainActivity.latitudePremium = latitude;
				    	        		MainActivity.longitudePremium = longitude;
				    	        		MainActivity.addressPremium = carDetails.getAddress();
				    	        		MainActivity.pageNr3 = MainActivity.MAP_PREMIUM_PAGE;
				    	        	break;
								}
								progressDialog.dismiss();
								// fragmentListener must have been set through setFragmentListener
								// before this tap.
								fragmentListener.onSwitchToNextFragment();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		view.setBackgroundResource(R.drawable.alert_dialog_button);
		// The location row goes to the bottom container, after all the detail rows.
		carDetailsLayoutBottom.addView(view);
		
		carDetailsLayout.invalidate();
		
		// The parent layout is made visible only after every view has been filled.
		parentLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * True when Double.parseDouble accepts the string; a NumberFormatException gives false, while
	 * a null string throws a NullPointerException that is not caught here.
	 */
	public boolean isNumeric(String str) {
		boolean numeric = false;
		try {
			Double.parseDouble(str);
			numeric = true;
		} catch(NumberFormatException e) {
			
		}
		return numeric;
	}
	
	/**
	 * Each photo becomes one page, with images sized from the outer fragment's imageWidth and
	 * imageHeight.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {
		private ArrayList<CarPhoto> photos;
		private LayoutInflater layoutInflater;
		private Drawable noImageDrawable;
		
		public PhotoPagerAdapter(Context context, ArrayList<CarPhoto> photos) {
			this.photos = photos;
			layoutInflater = LayoutInflater.from(context);
			
			// Every new adapter replaces the shared MainActivity.bitmapManager with a new one
			// bound to this context.
			MainActivity.bitmapManager = new BitmapManager(context);
			// Resolves the current theme's noCarImage attribute to a drawable resource id, which
			// is used for photos with an empty path.
			TypedArray a = MainActivity.context.getTheme().obtainStyledAttributes(
					ConfigAuto.currentTheme, new int[] {R.attr.noCarImage});
			int noCarImage = a.getResourceId(0, 0);
			a.recycle();
			noImageDrawable = getResources().getDrawable(noCarImage);
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {

			// The image view is given the scaled size and centered in its page.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			
			View view = layoutInflater.inflate(R.layout.imageview, null);
			
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
			ImageView carImage = (ImageView) view.findViewById(R.id.image);
			carImage.setLayoutParams(layoutParams);
			
			// An empty path shows the no-image drawable and hides the spinner; otherwise the path
			// is set as the view's tag and BitmapManager loads the image into it with the spinner.
			if (photos.get(position).getPath().equals("")) {
				progressBar.setVisibility(View.GONE);
				carImage.setImageDrawable(noImageDrawable);
			} else if (photos.get(position).getPath() != null && !photos.get(position).getPath().equals("")) {
				carImage.setTag(photos.get(position).getPath());
				MainActivity.bitmapManager.displayImage(photos.get(position).getPath(), getActivity(), carImage, progressBar, false, false);
			}
			
			((ViewPager) collection).addView(view, 0);

			return view;
		}
		
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so identity comparison
			// matches a page to its key.
			return view == object;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}
	}
	
	/**
	 * Needed before the location row is tapped, because its click handler calls this listener.
	 */
	public void setFragmentListener(MainActivity.PageFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}
	
 	/**
 	 * Appends one label/value row to the end of carDetailsLayout, so the order of calls is the
 	 * order on screen. It needs onCreateView to have set layoutInflater and carDetailsLayout.
 	 */
 	public void addNewItem(String nameOfItem, String valueOfItem, LinearLayout.LayoutParams layoutParams) {
		View view = layoutInflater.inflate(R.layout.small_list_item, null);
		
		TextView textView1 = (TextView) view.findViewById(R.id.text_view1);
		textView1.setText(nameOfItem);
		TextView textView2 = (TextView) view.findViewById(R.id.text_view2);
		textView2.setText(valueOfItem);
		view.setLayoutParams(layoutParams);
		
		carDetailsLayout.addView(view);
		
	}
 	
 	/**
 	 * Logs call-state changes. isPhoneCalling becomes true when the call goes off hook and false
 	 * again when the line returns to idle.
 	 */
 	private class PhoneCallListener extends PhoneStateListener {
		private boolean isPhoneCalling = false;
		String LOG_TAG = "LOGGING 123";
		 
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
