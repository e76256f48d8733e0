/*
 * Shows the selected car's photos in a swipeable full-screen pager. In landscape, onCreate builds
 * a PhotoPagerAdapter over the photo list of the car that belongs to MainActivity's current page
 * type; in portrait it finishes at once. Each page is an inflated image layout whose bitmap is
 * loaded through the shared MainActivity.bitmapManager, which the adapter creates when it is
 * absent. onDestroy clears MainActivity.carViewPagerIsShowing so it can be read as false once the
 * pager is gone.
 */
package eu.garmefen.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import eu.garmefen.util.BitmapManager;
import eu.garmefen.util.CarPhoto;

import java.util.ArrayList;

public class ViewPagerActivity extends Activity {
	
	private PhotoPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The photo pager is only shown in landscape orientation
		if( getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_0 
               && getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_180 ) {
			setContentView(R.layout.viewpager_activity);

	        ViewPager viewPager = (ViewPager)findViewById(R.id.view_pager);
	        
	        // The photo source follows the page type; the information page leaves
	        // adapter null.
	        if( MainActivity.currentPageType == MainActivity.PAGE1 ) 
	        	adapter = new PhotoPagerAdapter(this, MainActivity.selectedCar.getPhotos(), MainActivity.bitmapManager);
	        else if( MainActivity.currentPageType == MainActivity.PAGE2 ) 
	        	adapter = new PhotoPagerAdapter(this, MainActivity.selectedCarAutoAlarm.getPhotos(), MainActivity.bitmapManager);
	        else if( MainActivity.currentPageType == MainActivity.PAGE3 ) 
	        	adapter = new PhotoPagerAdapter(this, MainActivity.selectedCarPremiumMail.getPhotos(), MainActivity.bitmapManager);
	         
	        viewPager.setAdapter(adapter);
		}	        
		else {
			Log.d(" finish", " ");
			finish();
		}
		
	}
	
	protected void onDestroy() {
		MainActivity.carViewPagerIsShowing = false;
		super.onDestroy();
	}
	
	/**
	 * Pages map one-to-one onto the photo list; the view returned by instantiateItem is also the
	 * page's key object.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

	    private ArrayList<CarPhoto> photos;
	    private LayoutInflater layoutInflater;

	    public PhotoPagerAdapter(Context context, ArrayList<CarPhoto> photos, BitmapManager bm) {
	        this.photos = photos;
	        layoutInflater =  LayoutInflater.from(context);
	        // The static manager is created here if absent, so instantiateItem can always call it.
	        if( MainActivity.bitmapManager == null )
	        	MainActivity.bitmapManager = new BitmapManager(context);
	    }

	    @Override
	    public Object instantiateItem(View collection, int position) {
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	        
	        View view = layoutInflater.inflate(R.layout.imageview, null);
	        
	        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressbar);
	        
	        ImageView imageView = (ImageView)view.findViewById(R.id.image);
			imageView.setLayoutParams(lp);
			// A photo with an empty path gets no image request and shows only the inflated layout.
			if (!photos.get(position).getPath().equals("")) {
				// The tag records the path this ImageView was asked to display.
				imageView.setTag(photos.get(position).getPath());
				MainActivity.bitmapManager.displayImage( photos.get(position).getPath(), ViewPagerActivity.this,
						imageView, progressBar, false, true);
			}
	        
	        ((ViewPager) collection).addView(view,0);

	        return view;
	    }

	    @Override
	    public int getCount() {
	        return photos.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // The page key is the view itself, so identity comparison is enough.
	        return view==object;
	    }

	    @Override
	    public void destroyItem(View collection, int position, Object view) {
	        ((ViewPager) collection).removeView((View) view);
	    }

	}
	
}
