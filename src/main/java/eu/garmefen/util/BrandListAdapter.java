/*
 * Shows a list of Item rows, some of them section headers and some entries, in a ListView, and
 * supplies fast-scroll letter sections. Row views come from items, while sections come from an
 * AlphabetIndexer over the cursor's name column. The section positions therefore refer to cursor
 * rows, and they match list rows only as far as the two share order and count.
 */
package eu.garmefen.util;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import eu.garmefen.app.MainActivity;
import eu.garmefen.app.R;

import java.util.ArrayList;

public class BrandListAdapter extends BaseAdapter implements SectionIndexer {

	private LayoutInflater layoutInflater;
	private ArrayList<Item> items;
	
	private AlphabetIndexer alphaIndexer;
	

	/**
	 * The cursor must hold a name column. The alphabet starts with a space, so section 0 covers
	 * names that begin with a space.
	 */
	public BrandListAdapter(Context context, ArrayList<Item> items, Cursor c) {
		this.items = items;
		layoutInflater = LayoutInflater.from(context);

        // Here we initialise our AlphabetIndexer
		alphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("name"),
				" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null here and 0 from getItemId, so callers cannot get an Item or an id through the
	 * adapter; click handlers must use their own list.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a fresh row on every call; convertView is never reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		if (items.get(position).isSection()) {
			v = layoutInflater.inflate(R.layout.section, null);
			v.setFocusable(true);
		}
		else {
			v = layoutInflater.inflate(R.layout.simple_list_item_with_arrow, null);
			v.setFocusable(false);
			// The entry equal to MainActivity.allString gets no arrow.
			if (items.get(position).getValue().equals(MainActivity.allString)) {
				ImageView image = (ImageView)v.findViewById(R.id.arrow_image);
				image.setVisibility(View.INVISIBLE);
			}
			if (position == items.size() -1) { //hide the divider for the last item
				View divider = v.findViewById(R.id.customdivider);
				divider.setVisibility(View.INVISIBLE);
			}
		}
		TextView textView = (TextView)v.findViewById(R.id.text_view1);
		textView.setText(items.get(position).getValue());
		
		return v;
	}

	// Implementation of SectionIndexer method
	@Override
	public int getPositionForSection(int section) {
		return alphaIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return alphaIndexer.getSections();
	}

}
