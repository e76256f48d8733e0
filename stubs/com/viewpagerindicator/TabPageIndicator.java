/*
 * Replacement for the page indicator library's tab strip, with the members MainActivity
 * calls: one tab per page showing the page title and the adapter's drawable; a tap selects
 * the page, or reports a reselect when the page is already selected.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnTabReselectedListener tabReselectedListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// Unlike the library, nothing checks for a pager that is already set or has no adapter: a
		// missing adapter fails with a NullPointerException in notifyDataSetChanged, where the
		// library throws IllegalStateException.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		selectTab(item);
	}

	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			if (adapter instanceof IconPagerAdapter) {
				Drawable icon = ((IconPagerAdapter) adapter).getDrawable(i);
				tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On a reselect with a listener set, setCurrentItem is skipped; the library
					// calls setCurrentItem on every tap and then reports the reselect.
					if (viewPager.getCurrentItem() == index && tabReselectedListener != null)
						tabReselectedListener.onTabReselected(index);
					else
						viewPager.setCurrentItem(index);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int item) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == item);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null)
			pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (pageChangeListener != null)
			pageChangeListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null)
			pageChangeListener.onPageScrollStateChanged(state);
	}
}
