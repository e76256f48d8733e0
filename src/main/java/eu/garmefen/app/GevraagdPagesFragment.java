/*
 * Shows a list of pages fetched from the service, behind a progress dialog while the request runs.
 * onCreateView starts getGevraagdTask only on the matching screen. The task's onPostExecute either
 * parses the reply and binds GevraagdPagesAdapter with a click handler that starts
 * WebViewActivity, or shows an error dialog. listView and progressDialog are set before the task
 * starts and are read when it finishes, so that order must stay.
 */
package eu.garmefen.app;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.util.Item;
import eu.garmefen.util.Util;

import java.util.ArrayList;

/*
 * Fragment with the list of gevraagd pages; a click opens the page in a web view
 */
public class GevraagdPagesFragment extends Fragment {
	
	/**
	 * The adapter, the parsed pages and the list view are all filled in onPostExecute and read by
	 * the row click handler.
	 */
	private GevraagdPagesAdapter adapter;
    private ArrayList<Item> pages;
    private ListView listView;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // layout's root.
        View view = inflater.inflate(R.layout.information, null);
        
        Log.d("Gevraagd pages fragment", " ");
        // Loads only on the gevraagd pages screen, which InformationFragment sets before
        // switching here. Otherwise the bare layout is returned.
        if (MainActivity.currentPageType == MainActivity.PAGE4 && MainActivity.pageNr4 == MainActivity.GEVRAAGD_PAGES) {
	        listView = (ListView) view.findViewById(R.id.listview);
	        // Logs a screen view event to Flurry, using the screen name from the string resources.
	        FlurryAgent.logEvent(MainActivity.context.getResources().getString(R.string.gevraagd_pages_screen));
	        
	        progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			// The dialog cannot be cancelled. It is dismissed in onPostExecute whatever the
			// result.
			progressDialog.setCancelable(false);
			progressDialog.show();
			 
			// A new task object is made on each call, because an AsyncTask instance can be
			// executed only once.
			new getGevraagdTask().execute();
        }
        
        return view;
    }
    
    /**
     * Fetches the page list off the main thread. If the request throws, data stays null.
     */
    private class getGevraagdTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask orders these two steps,
		 * so the main thread sees the value the background thread wrote.
		 */
		private String data;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The request uses the app's current language. Every exception is caught here, so
				// onPostExecute still runs and dismisses the dialog.
				data = ApiManager.getGevraagdPagesRequest(Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Dismissed first on both branches, so no error dialog is shown on top of the spinner.
			progressDialog.dismiss();
			
			// When data is null, the no-internet dialog is shown if there is no connection, and
			// the general problem dialog otherwise.
			if (data != null) {
				// The parsed list is kept in the field and handed to the adapter, so the rows and
				// the click handler read one shared list.
				pages = ApiManager.getGevraagdPages(data);
				adapter = new GevraagdPagesAdapter(MainActivity.context, pages);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(MainActivity.context, WebViewActivity.class);
						// The row position is the same index into pages because the
						// adapter wraps that same list. An Item's value is the link, and its id is
						// the title shown in the row.
						intent.putExtra("link", pages.get(position).getValue());
						startActivity(intent);
					}
				});
			} else {
				if (!Util.HaveNetworkConnection(getActivity()))
					Util.createNoInternetDialog(getActivity());
				else
					Util.createOtherProblemDialog(getActivity());
			}
		}
	}
    
    /**
     * A non-static inner class, so each adapter holds a reference to its fragment. It shows one
     * row per page, and getCount gives the size of the list it was built with.
     */
    public class GevraagdPagesAdapter extends BaseAdapter {
    	private ArrayList<Item> items;
        private LayoutInflater layoutInflater;
        
        public GevraagdPagesAdapter(Context context, ArrayList<Item> items) {
        	this.items = items;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() { // return the number of items in the list
        	return items.size();
        }

        /**
         * getItem returns null and getItemId returns 0. Rows read from items directly.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * A new row is inflated on each call, and the passed view is not reused.
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
        	// inflate the layout for each list row
        	view = layoutInflater.inflate(R.layout.info_list_item, null);
                         
        	// The same image variable is used first for the left image and then for the arrow.
        	ImageView image = (ImageView)view.findViewById(R.id.image);
            // The left image stays hidden and the arrow on the right is shown.
            image.setVisibility(View.GONE);
            
        	TextView textview = (TextView) view.findViewById(R.id.textview);
            // The row title is the item's id.
            textview.setText(items.get(position).getId());
            image = (ImageView)view.findViewById(R.id.arrow_image);
            image.setVisibility(View.VISIBLE);
            
            return view;
        }
    }
}
