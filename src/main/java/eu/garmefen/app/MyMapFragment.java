/*
 * Shows a map with one marker at coordinates passed as fragment arguments, centers on it and zooms
 * in.
 */
package eu.garmefen.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MyMapFragment extends MapFragment {
	
	private GoogleMap googleMap;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState){
		FlurryAgent.logEvent(MainActivity.context.getResources()
				.getString(R.string.car_location_screen));
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		googleMap = getMap();
		
		// Coordinates arrive as strings under "lat" and "lng"; a missing one defaults to 0, and a
		// non-numeric one makes Float.parseFloat throw. getArguments must not be null.
		float lat = 0, lng = 0;
		String latString = getArguments().getString("lat");
		if (latString != null) {
			lat = Float.parseFloat(latString);
		}
		String lngString = getArguments().getString("lng");
		if (lngString != null) {
			lng = Float.parseFloat(lngString);
		}
		
		String title = getArguments().getString("title");
		// Without a title the marker gets an empty one.
		if (title != null) {
			googleMap.addMarker(new MarkerOptions()
			.position(new LatLng(lat, lng))
			.title(title)
			.snippet(""));
		} else {
			googleMap.addMarker(new MarkerOptions()
			.position(new LatLng(lat, lng))
			.title("")
			.snippet(""));
		}

		// The camera centers first, then zooms to 5.5 over 5000 milliseconds with no callback.
		CameraUpdate center =
		        CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
		googleMap.moveCamera(center);

		float zoomValue = 5.5F;
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomValue), 
				5000, null);
        
		return view;
	}
}
