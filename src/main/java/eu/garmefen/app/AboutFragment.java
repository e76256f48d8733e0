/*
 * Builds the about screen in code each time the view is created: a ScrollView holding one padded
 * TextView, so long text scrolls. The text is read from the static MainActivity.aboutString at
 * that moment.
 */
package eu.garmefen.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import eu.garmefen.util.Util;

/**
 * Shows the about text that InformationFragment loaded into MainActivity.aboutString.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		TextView textView = new TextView(getActivity());
		// 10 dp converted to pixels for the current screen density, then used on all four sides so
		// the text keeps off the edges.
		int padding = Util.convertDpToPixel(10, getActivity());
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(MainActivity.aboutString);
		scrollView.addView(textView);
		return scrollView;
	}
}
