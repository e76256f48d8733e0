/*
 * Replacement for the page indicator library's icon adapter: the served 2.4.1 lacks
 * getDrawable(int), which the app uses for the tab icons and the alarm-count badge.
 */
package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

public interface IconPagerAdapter {

	int getIconResId(int index);

	Drawable getDrawable(int index);

	int getCount();
}
