/*
 * Builds the brand rows from the stored brand reply and records the tapped brand in MainActivity's
 * static selection fields, then asks the page listener to move on. The items list and the cursor
 * are filled in the same order, so a click position indexes items directly, while the cursor gives
 * BrandListAdapter uppercase names. setFragmentListener must be called before the first click, or
 * the click handler has no listener to call.
 */
package eu.garmefen.app;

import android.app.Fragment;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.garmefen.util.BrandListAdapter;
import eu.garmefen.util.Item;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The brand list of the search page (MainActivity.brandString) and of the alarm form
 * (MainActivity.brandStringAlarms): the "all" row, then the brands under a header row for each
 * first letter. A brand opens its models on the search page and returns to the form on the
 * alarms page; "all" returns to the screen it came from.
 */
public class BrandFragment extends Fragment {

	/**
	 * Set from outside through setFragmentListener and called after every brand or "all" tap.
	 */
	private MainActivity.PageFragmentListener fragmentListener;
	/**
	 * Created in onCreateView and closed in onDestroyView, so each view has its own cursor.
	 */
	private MatrixCursor cursor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_screen, container, false);

		// PAGE2 is the alarms page. The value is captured as final, so the click handler writes to
		// the fields of the page that built the list.
		final boolean alarms = MainActivity.currentPageType == MainActivity.PAGE2;
		ArrayList<Item> brands = ApiManager.getAllBrands(alarms ? MainActivity.brandStringAlarms : MainActivity.brandString);

		final ArrayList<Item> items = new ArrayList<Item>();
		cursor = new MatrixCursor(new String[] { "_id", "name" });
		items.add(new Item("", MainActivity.allString));
		if (brands != null) {
			String letter = "";
			for (Item brand : brands) {
				// Brands are grouped by their uppercased first letter, and a header is added
				// whenever that letter differs from the previous brand's. Brands must therefore
				// arrive sorted to get one header per letter: BMW, Audi, Bentley gives the headers
				// B, A, B. An empty name gives "", which matches the starting letter, so a leading
				// empty brand gets no header.
				String first = brand.getValue().length() > 0 ? brand.getValue().substring(0, 1).toUpperCase(Locale.US) : "";
				if (!first.equals(letter)) {
					letter = first;
					Item section = new Item("", letter);
					section.setSection(true);
					items.add(section);
				}
				items.add(brand);
			}
		}
		// The cursor's _id is the row's index into items, so each cursor row lines up with the
		// adapter row at the same position.
		for (int i = 0; i < items.size(); i++)
			cursor.addRow(new Object[] { i, items.get(i).getValue().toUpperCase(Locale.US) });

		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new BrandListAdapter(getActivity(), items, cursor));
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Item brand = items.get(position);
				// Taps on letter header rows do nothing.
				if (brand.isSection())
					return;
				// An empty id marks the "all" row added first above.
				boolean all = brand.getId().equals("");
				if (alarms) {
					MainActivity.selectedBrandAutoAlarm = brand;
					// A new brand clears the model choice to an empty Item. On the alarms page,
					// alarmsFilterPageNr goes back to 0.
					MainActivity.selectedModelAutoAlarm = new Item("", "");
					MainActivity.alarmsFilterPageNr = 0;
				} else {
					MainActivity.selectedBrand = brand;
					MainActivity.selectedModel = new Item("", "");
					// On the search page "all" skips the model list and goes straight to the
					// filter page.
					MainActivity.filterPageNr = all ? MainActivity.FILTER : MainActivity.MODEL;
				}
				fragmentListener.onSwitchToNextFragment();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Closes the cursor built for this view. A later onCreateView builds a new one.
		cursor.close();
		super.onDestroyView();
	}

	public void setFragmentListener(MainActivity.PageFragmentListener listener) {
		fragmentListener = listener;
	}
}
