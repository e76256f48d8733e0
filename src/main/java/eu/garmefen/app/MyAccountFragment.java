/*
 * Shows the signed-in user's account fields as rows, keeps edits in a working UserDetails built
 * from Util.userDetails, and sends them to the server on request. onCreateView fills the static
 * items list with exactly eight entries in the order of the index constants, and calls addView for
 * each field that has a value. addView and the two picker dialogs then write changes into both
 * currentDetails and items. saveUserDetails and backPressed compare currentDetails with
 * Util.userDetails and, when they differ, open a confirm dialog that starts SaveUserDetailsTask.
 * setFragmentListener must be called before finished can switch pages.
 */
package eu.garmefen.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import eu.garmefen.util.ConfigAuto;
import eu.garmefen.util.Country;
import eu.garmefen.util.CustomAlertDialogBuilder;
import eu.garmefen.util.Item;
import eu.garmefen.util.UserDetails;
import eu.garmefen.util.Util;

import java.util.ArrayList;

import net.simonvt.numberpicker.NumberPicker;

public class MyAccountFragment extends Fragment {
	private MainActivity.PageFragmentListener fragmentListener;
	
	/**
	 * Working set of edits; it is compared with Util.userDetails to decide whether anything needs
	 * saving, and Util.userDetails is only replaced from it after the server confirms a save.
	 */
	private UserDetails currentDetails;
	/**
	 * Cache of countries filled by GetCountriesTask; while it is empty, a click on the country row
	 * fetches the list again.
	 */
	private ArrayList<Country> countries;
	/**
	 * Latest picker dialog, kept so that a new picker can dismiss one still showing before this
	 * field is replaced.
	 */
	private AlertDialog dialog;
	private LayoutInflater layoutInflater;
	private LinearLayout detailsLayout;
	/**
	 * Value views of the country and gender rows, set in addView and updated when a picker choice
	 * is confirmed.
	 */
	private TextView genderTextView, countryTextView;
	private ProgressDialog progressDialog;
	/**
	 * Static, so it outlives a single fragment instance; each onCreateView that builds rows
	 * replaces it with a new list.
	 */
	private static ArrayList<AccountItem> items;
	
	/**
	 * Tells SaveUserDetailsTask whether to leave the page after a successful save; it is true only
	 * when the save was confirmed from the before-close dialog.
	 */
	private boolean backPressed = false;
	
	/**
	 * Index constants: each is both the position of its entry in items and the field id passed to
	 * addView, so the add order in onCreateView must follow them.
	 */
	public final int COUNTRY = 0;
	public final int FIRST_NAME = 1;
	public final int LAST_NAME = 2;
	public final int GENDER = 3;
	public final int PHONE = 4;
	public final int MOBILE_PHONE = 5;
	public final int FAX = 6;
	public final int EMAIL = 7;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_account_screen, null);
		
		Log.d("My Account fragment", " ");
		
		// Rows are built only when the main activity is on the fourth page showing this account
		// screen; otherwise the inflated layout is returned empty and items, countries and
		// progressDialog are not set here.
		if (MainActivity.currentPageType == MainActivity.PAGE4 && MainActivity.pageNr4 == MainActivity.MY_ACCOUNT_PAGE) {
			FlurryAgent.logEvent(MainActivity.context.getResources()
					.getString(R.string.edit_account_screen));
			
			detailsLayout = (LinearLayout) view.findViewById(R.id.account_details);
			
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(Util.getString("loading"));
			progressDialog.setCancelable(false);
			
			items = new ArrayList<AccountItem>();
			countries = new ArrayList<Country>();
			
			layoutInflater = LayoutInflater.from(MainActivity.context);
			if (Util.userDetails != null) {
				// Edits go into this separate object so that checkIfEqual against Util.userDetails
				// can tell whether anything changed. If Util.userDetails is null, no rows are
				// built and currentDetails stays unset, so saveUserDetails and backPressed find
				// nothing to save.
				currentDetails = new UserDetails(Util.userDetails);
				//add details to the list
				if (currentDetails.getCountryName() != null) {
					// A field with a value gets an entry and then a row; addView reads
					// items.get(position), so the add must come first.
					Item item = new Item(Util.getString("country"), currentDetails.getCountryName());
					AccountItem accountItem = new AccountItem(item, onClickCountry);
					accountItem.setHasEditText(false);
					items.add(accountItem);
					addView(detailsLayout, COUNTRY);
				} else {
					// A null field still gets a placeholder entry so later indexes keep matching
					// the constants, e.g. with no country the first name still sits at index 1; no
					// row is shown for a placeholder.
					AccountItem accountItem = new AccountItem(null, null);
					items.add(accountItem);
				}
				if (currentDetails.getFirstName() != null) {
					Item item = new Item(Util.getString("first-name"), currentDetails.getFirstName());
					AccountItem accountItem = new AccountItem(item, null);
					accountItem.setHasEditText(true);
					items.add(accountItem);
					addView(detailsLayout, FIRST_NAME);
				} else {
					AccountItem accountItem = new AccountItem(null, null);
					items.add(accountItem);
				}
				if (currentDetails.getLastName() != null) {
					Item item = new Item(Util.getString("last-name"), currentDetails.getLastName());
					AccountItem accountItem = new AccountItem(item, null);
					accountItem.setHasEditText(true);
					items.add(accountItem);
					addView(detailsLayout, LAST_NAME);
				} else {
					AccountItem accountItem = new AccountItem(null, null);
					items.add(accountItem);
				}
				if (currentDetails.getGender() != null) {
					Item item = new Item(Util.getString("gender"), currentDetails.getGender());
					AccountItem accountItem = new AccountItem(item, onClickGender);
					accountItem.setHasEditText(false);
					items.add(accountItem);
					addView(detailsLayout, GENDER);
				} else {
					AccountItem accountItem = new AccountItem(null, null);
					items.add(accountItem);
				}
				if (currentDetails.getPhone() != null) {
					Item item = new Item(Util.getString("phone"), currentDetails.getPhone());
					AccountItem accountItem = new AccountItem(item, null);
					accountItem.setHasEditText(true);
					items.add(accountItem);
					addView(detailsLayout, PHONE);
				} else {
					AccountItem accountItem = new AccountItem(null, null);
					items.add(accountItem);
				}
				if (currentDetails.getMobilePhone() != null) {
					Item item = new Item(Util.getString("mobile-phone"), currentDetails.getMobilePhone());
					AccountItem accountItem = new AccountItem(item, null);
					accountItem.setHasEditText(true);
					items.add(accountItem);
					addView(detailsLayout, MOBILE_PHONE);
				} else {
					AccountItem accountItem = new AccountItem(null, null);
					items.add(accountItem);
				}
				if (currentDetails.getFax() != null) {
					Item item = new Item(Util.getString("fax"), currentDetails.getFax());
					AccountItem accountItem = new AccountItem(item, null);
					accountItem.setHasEditText(true);
					items.add(accountItem);
					addView(detailsLayout, FAX);
				} else {
					AccountItem accountItem = new AccountItem(null, null);
					items.add(accountItem);
				}
				if (currentDetails.getEmail() != null) {
					Item item = new Item(Util.getString("email"), currentDetails.getEmail());
					AccountItem accountItem = new AccountItem(item, null);
					accountItem.setHasEditText(true);
					items.add(accountItem);
					addView(detailsLayout, EMAIL);
				} else {
					AccountItem accountItem = new AccountItem(null, null);
					items.add(accountItem);
				}
			}
		}
		
		return view;
	}
	
	public void setFragmentListener(MainActivity.PageFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}
	
	/**
	 * Leaves the account page by setting the fourth page to INFO_PAGE and asking the listener to
	 * switch; fragmentListener must have been set beforehand.
	 */
	public void finished() {
		MainActivity.pageNr4 = MainActivity.INFO_PAGE;
		fragmentListener.onSwitchToNextFragment();
	}
	
	public void saveUserDetails() {
		// Asks for confirmation only when the edits differ from the stored details; with no
		// changes, or when either object is null, nothing happens.
		if (currentDetails != null && Util.userDetails != null && !currentDetails.checkIfEqual(Util.userDetails)) {
			createUpdateDialog(MainActivity.activity);
		}
	}
	
	public void backPressed() {
		// The soft keyboard is hidden first so it does not stay open over the dialog or the next
		// page.
		InputMethodManager imm = (InputMethodManager) MainActivity.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if (MainActivity.activity.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(MainActivity.activity
					.getCurrentFocus().getWindowToken(), 0);
		
		// Unsaved changes open the save-before-close dialog, which then decides whether to leave;
		// otherwise the page is left at once.
		if (currentDetails != null && Util.userDetails != null && !currentDetails.checkIfEqual(Util.userDetails)) {
			createBeforeCloseUpdateDialog(MainActivity.activity);
		} else {
			backPressed = false;
			finished();
		}
	}
	
	public void createUpdateDialog(Activity activity) {
		if (MainActivity.activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) MainActivity.context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(MainActivity.activity
					.getCurrentFocus().getWindowToken(), 0);
		}
		
		// The dialog is built on the UI thread, so this method can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(
						MainActivity.context, R.style.AlertDialogStyle), null)
						.setTitle(Util.getString("update"))
						.setMessage(Util.getString("update-account-ask"))
						.setPositiveButton(Util.getString("ok"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										progressDialog.show();
										// A save started from this dialog keeps the user on the
										// page afterwards.
										backPressed = false;
										new SaveUserDetailsTask().execute();
										dialog.dismiss();
									}
								}).setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();

				dialog.show();
				Util.setHoloButton(dialog);
			}
		});
	}
	
	public void createBeforeCloseUpdateDialog(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				AlertDialog dialog = new CustomAlertDialogBuilder(new ContextThemeWrapper(
						MainActivity.context, R.style.AlertDialogStyle), null)
						.setTitle(Util.getString("update"))
						.setMessage(Util.getString("update-account-onclose-ask"))
						.setPositiveButton(Util.getString("yes"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										progressDialog.show();
										// SaveUserDetailsTask calls finished only once the server
										// confirms the save; if the save fails, the user stays on
										// the page.
										backPressed = true;
										new SaveUserDetailsTask().execute();
										dialog.dismiss();
									}
								}).setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Cancel discards the edits and leaves the page;
										// currentDetails is not written back to Util.userDetails.
										backPressed = false;
										finished();
									}
								}).create();

				dialog.show();
				Util.setHoloButton(dialog);
			}
		});
	}
	
	public void createDialogCountries(final ArrayList<Country> items) {
		View dialogContentView = LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog, null);

		final NumberPicker picker = (NumberPicker) dialogContentView
				.findViewById(R.id.number_picker);
		
		// The picker shows names at indexes 0 to size-1; both callers pass only non-empty lists,
		// since an empty one would set the maximum to -1.
		String[] array = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			array[i] = items.get(i).getName();
		}
		picker.setMinValue(0);
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(array);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		
		// Preselects the row whose id equals the current country id, e.g. if the stored id matches
		// the third entry the picker opens on index 2; with no match it keeps its default value.
		if (currentDetails != null) {			
			//set selected field
			for (int i = 0; i < items.size(); i++) {
				if (currentDetails.getCountryId() != null) {
					if (items.get(i).getId().equals(currentDetails.getCountryId())) {
						picker.setValue(i);	
					}
				}
			}
		}
		
		// Only one picker dialog is kept open: a showing one is closed before the field is
		// replaced.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		this.dialog = new CustomAlertDialogBuilder(MainActivity.context, dialogContentView)
				.setTitle(Util.getString("country"))
				.setPositiveButton(Util.getString("done"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The chosen country goes into currentDetails, the COUNTRY entry
								// and its text view, so a later save sends the new id.
								int position = picker.getValue();
								currentDetails.setCountryId(items.get(position).getId());
								currentDetails.setCountryName(items.get(position).getName());
								MyAccountFragment.items.get(COUNTRY).getItem().setValue(currentDetails.getCountryName());
								countryTextView.setText(currentDetails.getCountryName());
								dialog.dismiss();
							}
						}).setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).setIcon(null).create();
		// Keeps the keyboard hidden while the picker is shown.
		this.dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.dialog.show();
		
		Util.setHoloButton(this.dialog);
	}
	
	public void createDialogGender(final ArrayList<Item> items) {
		View dialogContentView = LayoutInflater.from(getActivity())
				.inflate(R.layout.dialog, null);

		final NumberPicker picker = (NumberPicker) dialogContentView
				.findViewById(R.id.number_picker);
		
		// Gender labels come from each Item's value, while the ids are matched against the gender
		// id.
		String[] array = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			array[i] = items.get(i).getValue();
		}
		picker.setMinValue(0);
		picker.setMaxValue(items.size() - 1);
		picker.setDisplayedValues(array);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		
		if (currentDetails != null) {			
			//set selected field
			for (int i = 0; i < items.size(); i++) {
				if (currentDetails.getGenderId() != null) {
					if (items.get(i).getId().equals(currentDetails.getGenderId())) {
						picker.setValue(i);	
					}
				}
			}
		}

		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
		this.dialog = new CustomAlertDialogBuilder(MainActivity.context, dialogContentView)
				.setTitle(Util.getString("gender"))
				.setPositiveButton(Util.getString("done"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								int position = picker.getValue();
								currentDetails.setGenderId(items.get(position).getId());
								// Looks up the label for the chosen id; if several items share
								// that id, the last one wins.
								for (int i = 0; i < items.size(); i++) {
									if (items.get(i).getId().equals(currentDetails.getGenderId())) {
										currentDetails.setGender(items.get(i).getValue());
									}
								}
								MyAccountFragment.items.get(GENDER).getItem().setValue(currentDetails.getGender());
								genderTextView.setText(currentDetails.getGender());
								dialog.dismiss();
							}
						}).setNegativeButton(Util.getString("cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).setIcon(null).create();
		this.dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		this.dialog.show();
		
		Util.setHoloButton(this.dialog);
	}
	
	View.OnClickListener onClickCountry = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Countries are fetched once and reused; an empty cache, on the first click or after a
			// failed load, starts a new fetch behind the progress dialog.
			if (countries.size() > 0) {
				createDialogCountries(countries);
			} else {
				progressDialog.show();
				new GetCountriesTask().execute();
			}
		}
	};
	
	View.OnClickListener onClickGender = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Gender options come from the stored Util.userDetails, not from the working copy;
			// with none available the click does nothing.
			if (Util.userDetails.getGenders()!= null &&  Util.userDetails.getGenders().size() > 0) {
				createDialogGender(Util.userDetails.getGenders());
			}
		}
	};
	
	public void addView(LinearLayout layout, final int position) {
		// Builds one row for the field at position; the label comes from getId of the entry's
		// Item, which onCreateView created with the localized field name as its first argument.
		View view = layoutInflater.inflate(R.layout.list_item_myaccount, null);
		final TextView textView = (TextView) view.findViewById(R.id.text_view);
		textView.setText(items.get(position).getItem().getId());
		
		final EditText editText = (EditText) view.findViewById(R.id.edit_text);
		final TextView text = (TextView) view.findViewById(R.id.text);
		
		// Text fields get an editor; country and gender get a read-only text that opens a picker
		// when the row is tapped.
		if (position != COUNTRY && position != GENDER) {			
			editText.setVisibility(View.VISIBLE);
			// Input is capped at 35 characters by a length filter.
			int maxwidth = 35;
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(maxwidth);
			editText.setFilters(filterArray);
			editText.setText(items.get(position).getItem().getValue());
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editText.performClick();
				}
			});
			// Phone, mobile and fax fields get a numeric keyboard.
			if (position == PHONE || position == MOBILE_PHONE || position == FAX) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			
			editText.addTextChangedListener(new TextWatcher() {
	
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {}
	
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {}
	
				@Override
				public void afterTextChanged(Editable s) {
					String value = s.toString();
					// Empty or blank text is ignored, so clearing a field leaves the previous
					// value in currentDetails; e.g. deleting a last name entirely keeps the old
					// one for the save.
					if (value.replace(" ", "").length() > 0) {
						switch (position) {
						case FIRST_NAME:
							currentDetails.setFirstName(value);
							items.get(FIRST_NAME).getItem().setValue(value);
							break;
						case LAST_NAME:
							currentDetails.setLastName(value);
							items.get(LAST_NAME).getItem().setValue(value);
							break;
						// Phone-type values are stored only when Util.isNumeric accepts them, and
						// email only when Util.isEmailValid does; rejected text stays on screen,
						// but the last accepted value is what gets saved.
						case PHONE:
							if (Util.isNumeric(value)) {
								currentDetails.setPhone(value);
								items.get(PHONE).getItem().setValue(value);
							}
							break;
						case MOBILE_PHONE:
							if (Util.isNumeric(value)) {
								currentDetails.setMobilePhone(value);
								items.get(MOBILE_PHONE).getItem().setValue(value);
							}
							break;
						case FAX:
							if (Util.isNumeric(value)) {
								currentDetails.setFax(value);
								items.get(FAX).getItem().setValue(value);
							}
							break;
						case EMAIL:
							if (Util.isEmailValid(value)) {
								currentDetails.setEmail(value);
								items.get(EMAIL).getItem().setValue(value);
							}
							break;
						}
					}
				}
			});
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(items.get(position).getItem().getValue());
			if (position == COUNTRY) {
				// Kept so the picker dialogs can update the shown value after a choice.
				countryTextView = text;
			} else {
				genderTextView = text;
			}
			view.setOnClickListener(items.get(position).getOnClick());
		}
		((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		layout.addView(view);
	}
	
	/**
	 * Loads the country list off the UI thread and, on a non-error response with at least one
	 * country, opens the picker; otherwise only the progress dialog is closed and the next click
	 * retries.
	 */
	private class GetCountriesTask extends AsyncTask<Void, Void, Void> {
		
		private String data;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// An exception leaves data null, which onPostExecute treats as a failure.
				data = ApiManager.getCountries(ConfigAuto.appId, Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
				
			if (data != null && !ApiManager.isError(data)) {
				countries = ApiManager.getCountriesList(data);
				
				if (countries.size() > 0) {
					createDialogCountries(countries);
				}
			}
			
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Sends every field of currentDetails with the session token and language, and replaces
	 * Util.userDetails only after the server reports success.
	 */
	private class SaveUserDetailsTask extends AsyncTask<Void, Void, Void> {

		private String data;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				data = ApiManager.saveUserDetails(ConfigAuto.appId, 
						currentDetails.getCountryId(), 
						currentDetails.getFirstName(), 
						currentDetails.getLastName(), 
						currentDetails.getGenderId(), 
						currentDetails.getPhone(), 
						currentDetails.getMobilePhone(), 
						currentDetails.getFax(), 
						currentDetails.getEmail(), 
						Util.token, 
						Util.language);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data != null && !ApiManager.isError(data)) {
				if (ApiManager.userDetailsSaved(data)) {
					// The stored details now match the working copy, so checkIfEqual reports no
					// change and a later back press leaves directly.
					Util.userDetails = new UserDetails(currentDetails);
					
					// Only the before-close dialog sets the flag, so a plain save keeps the user
					// on the page.
					if (backPressed) {
						backPressed = false;
						finished();
					}
				}
			} else if (data == null)
				Util.createOtherProblemDialog(getActivity());
			
			// Closed in every case, including failure.
			progressDialog.dismiss();
		}
		
	}
	
	/**
	 * One entry of items: the Item holding label and value, the row click listener (null for text
	 * fields and placeholders), and whether the row uses an editor.
	 */
	public class AccountItem {
		private Item item;
		private View.OnClickListener onClick;
		private boolean hasEditText = false;
		
		public AccountItem(Item item, View.OnClickListener onclick) {
			setItem(item);
			setOnClick(onclick);
		}

		public Item getItem() {
			return item;
		}

		public void setItem(Item item) {
			this.item = item;
		}
		
		public boolean hasEditText() {
			return hasEditText;
		}

		public void setHasEditText(boolean hasEditText) {
			this.hasEditText = hasEditText;
		}
		
		public View.OnClickListener getOnClick() {
			return onClick;
		}

		public void setOnClick(View.OnClickListener onClick) {
			this.onClick = onClick;
		}
		
	}
}
