/*
 * Adapter that shows each Item's value in a model_list_item row. The divider under every row is
 * drawn gray, and the one under the last row is hidden.
 */
package eu.garmefen.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import eu.garmefen.app.R;

import java.util.ArrayList;

public class SimpleListAdapter extends BaseAdapter
{
	
	private ArrayList<Item> items;

	private LayoutInflater layoutInflater;

	private Context context;
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, and the inflater is taken from
	 * the same context.
	 */
	public SimpleListAdapter(Context context, ArrayList<Item> items) {
		this.items = items;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemView = layoutInflater.inflate(R.layout.model_list_item, null);
		View divider = itemView.findViewById(R.id.customdivider);

		TextView textview = (TextView) itemView.findViewById(R.id.text_view1);

		textview.setText(items.get(position).getValue());

		// With 3 items, rows 0 and 1 get gray dividers and row 2 hides its divider. INVISIBLE
		// keeps the divider's space in the layout.
		if (position == items.size() - 1)
		{
			divider.setVisibility(View.INVISIBLE);
		}
		else
		{
			divider.setBackgroundColor(context.getResources().getColor(R.color.gray));
		}


		return itemView;
	}
}
