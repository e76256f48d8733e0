/*
 * Holds the data for one settings row: a name, an optional drawable id, a text value, a click
 * listener and a switch-button flag. The three constructors set more of these fields in turn, and
 * every field can change later through its setter.
 */
package eu.garmefen.util;

import android.view.View;

public class SettingsItem {

	/**
	 * Starts non-null, so callers can read it before any setValue.
	 */
	private String value = "";
	/**
	 * An Integer, so it stays null when the row is built with the constructor that takes no
	 * drawable.
	 */
	private Integer drawableId;
	private String name;
	/**
	 * False unless set through the four-argument constructor or setHasSwitchButton.
	 */
	private boolean hasSwitchButton =false;
	
	public boolean hasSwitchButton() {
		return hasSwitchButton;
	}

	public void setHasSwitchButton(boolean hasSwitchButton) {
		this.hasSwitchButton = hasSwitchButton;
	}

	public Integer getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(Integer drawableId) {
		this.drawableId = drawableId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private View.OnClickListener listener;

	public SettingsItem(String name, View.OnClickListener listener) {
		super();
		this.setName(name);
		this.setListener(listener);
	}

	public SettingsItem(Integer drawableId, String name, View.OnClickListener listener) {
		super();
		this.setDrawableId(drawableId);
		this.setName(name);
		this.setListener(listener);
	}
	
	public SettingsItem(Integer drawableId, String name, View.OnClickListener listener,boolean hasSwitchButton) {
		super();
		this.setDrawableId(drawableId);
		this.setName(name);
		this.setListener(listener);
		this.setHasSwitchButton(hasSwitchButton);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

}
