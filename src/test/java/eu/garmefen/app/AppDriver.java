/*
 * Drives the app under Robolectric for the tests. service() starts one local listings server per
 * JVM, publishes its URL through the garmefen.api.url system property and resets the app's static
 * state; it must run before launch(), which starts the manifest's launcher activity and lets its
 * tasks finish. The server and the activity controller are kept in statics, so every other helper
 * acts on the most recently launched activity and on that server. Taps go through performClick or
 * performItemClick followed by idle(), so each call returns once the main thread has run what the
 * tap posted, and reads such as text(), row() and dialog() walk the live view trees.
 */
package eu.garmefen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listings.ListingsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import eu.garmefen.util.Util;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Test helper: starts the listings stand-in once and points the app at it, launches the app's
 * launcher activity as the platform does, runs its tasks and reads back what the screen shows.
 */
public final class AppDriver {

	/**
	 * Public so a test can stop it and set it to null; the next service() call then builds a fresh
	 * server on the same port.
	 */
	public static ListingsServer server;
	/**
	 * 0 until the first server starts, then the port that server reported; reusing it keeps the
	 * URL already in the system property valid after a restart.
	 */
	private static int port;
	/**
	 * Replaced by each launch(); back(), page() and tapTopBar() act on the activity it holds.
	 */
	public static ActivityController<? extends Activity> controller;

	private AppDriver() {
	}

	/** The stand-in with its data as shipped; the app's statics as at a fresh process start. */
	public static ListingsServer service() throws Exception {
		// Only the first call, or the first after a test nulled server, builds a server; later
		// calls reuse it and only reset its data.
		if (server == null) {
			server = new ListingsServer(new File("stubs/listings"), port);
			port = new java.net.URL(server.getUrl()).getPort();
			System.setProperty("garmefen.api.url", server.getUrl());
		}
		// Statics outlive a test within the JVM, so every field the app keeps across screens is
		// put back here; without it one test's login, language or edit state would carry into the
		// next.
		server.reset();
		Util.language = "";
		Util.translation = null;
		Util.deviceId = "";
		Util.email = "";
		Util.password = "";
		Util.userDetails = null;
		Util.contact_email = Util.contact_phone = Util.contact_phone_value = null;
		MainActivity.reset();
		MainActivity.filterPageNr = 0;
		MainActivity.alarmsFilterPageNr = 0;
		MainActivity.editAlarm = null;
		MainActivity.alarmsCount = "0";
		MainActivity.editingOptionActivated = false;
		MainActivity.carViewPagerIsShowing = false;
		MainActivity.onClickedMyAccount = false;
		return server;
	}

	/** Sets the device's network: a connected Wi-Fi, or none. */
	public static void online(boolean online) {
		// Clearing first drops networks registered by an earlier call, so repeated calls don't
		// pile up entries.
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).clearAllNetworks();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Offline means no active network, while the Wi-Fi entry still exists and is marked
		// disconnected by the loop below.
		shadowOf(manager).setActiveNetworkInfo(online ? wifi : null);
		// Each entry gets a type name for getTypeName and a status: connected only for the Wi-Fi
		// entry when online, disconnected for all others.
		for (NetworkInfo info : manager.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(info).setConnectionStatus(online && info == wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		}
	}

	/** Logs the stand-in's account in, as an earlier run of the app would have, and keeps its token. */
	public static String loggedIn() throws Exception {
		// The form is URL-encoded, so %40 carries the @ of the address; the token is read from
		// response.token of the reply.
		String token = post("function=Login&email=demo%40garmefen.test&password=demo1234").getJSONObject("response").getString("token");
		// commit writes synchronously, so an activity launched right after finds the token as a
		// saved session.
		RuntimeEnvironment.getApplication().getSharedPreferences(Util.SHARED_PREF_TOKEN, Context.MODE_PRIVATE).edit()
				.putString("token", token).commit();
		return token;
	}

	/** Posts a form to the stand-in, as the app does, and reads its reply. */
	public static org.json.JSONObject post(String form) throws Exception {
		java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.getUrl()).openConnection();
		// Setting doOutput makes HttpURLConnection send a POST with the form as its body.
		post.setDoOutput(true);
		post.getOutputStream().write(form.getBytes("UTF-8"));
		// The \A delimiter makes Scanner return the whole body as one token; an empty body makes
		// next() throw NoSuchElementException.
		return new org.json.JSONObject(new java.util.Scanner(post.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Taps a tab of the indicator. */
	public static void tab(int position) {
		// The PAGE constants double as child positions of the indicator.
		MainActivity.indicator.getChildAt(position).performClick();
		idle();
	}

	/** Starts the manifest's launcher activity, with the extras given, and runs its tasks. */
	public static MainActivity launch(Intent extras) throws Exception {
		// AsyncTasks then run their background work inline on the calling thread, while their
		// results still arrive through the main looper, which idle() drains.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		online(true);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity of this package matching MAIN and LAUNCHER is started, as the home
		// screen would; if none matches, get(0) throws.
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
		if (extras != null)
			main.putExtras(extras);
		// setup() takes the activity through create, start, resume and visible; idle then runs
		// what those steps posted.
		controller = Robolectric.buildActivity(launcher, main).setup();
		idle();
		// Throws ClassCastException if the launcher activity is not a MainActivity.
		return (MainActivity) controller.get();
	}

	/** Runs everything posted to the main thread, the tasks' results included. */
	public static void idle() {
		// One pass can leave work posted by the work it ran, such as a task result that starts
		// another request; repeating up to five times lets such chains finish.
		for (int i = 0; i < 5; i++)
			shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on top: the last one shown that still shows. */
	public static Dialog dialog() {
		// Dismissed dialogs stay in Robolectric's list, hence the search from the newest backwards
		// for one still showing; null when none shows.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The texts a view shows, rows of lists included, one line each. */
	public static String text(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Both INVISIBLE and GONE views are skipped, and a null view adds nothing, so text(null)
		// is empty.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			// Blank texts are dropped, so empty labels add no empty lines.
			if (text.length() > 0)
				out.append(text).append('\n');
		} else if (view instanceof AdapterView) {
			// Rows are built with getView for every position, off-screen ones included, instead of
			// reading attached children; this branch precedes ViewGroup so attached rows aren't
			// read twice. Building a row can make an adapter fetch more, which the paging test
			// relies on.
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++)
				collect(adapter.getView(i, null, list), out);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	/** What the screen shows: the tab titles, the current tab's page, and any dialog on top. */
	public static String screen(MainActivity activity) {
		// Each header is followed by its lines; the Dialog section appears only while a dialog
		// shows.
		StringBuilder out = new StringBuilder("Tabs:\n").append(text(MainActivity.indicator));
		out.append("Screen:\n").append(text(currentPage(activity)));
		Dialog dialog = dialog();
		if (dialog != null)
			out.append("Dialog:\n").append(text(dialog.getWindow().getDecorView()));
		return out.toString();
	}

	/** The view of the fragment the current tab shows. */
	public static View currentPage(MainActivity activity) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.pager);
		// A fragment counts when its view sits directly in the pager, it is visible and its tag
		// ends in ":" plus the current item, the suffix FragmentPagerAdapter tags carry; item 1
		// matches a tag ending ":1" but not ":11". Null when none matches.
		for (android.app.Fragment fragment : fragments(activity))
			if (fragment.getView() != null && fragment.getView().getParent() == pager && fragment.isVisible()
					&& fragment.getTag().endsWith(":" + pager.getCurrentItem()))
				return fragment.getView();
		return null;
	}

	/** Taps a view of the top bar. */
	public static void tapTopBar(int id) {
		controller.get().getActionBar().getCustomView().findViewById(id).performClick();
		idle();
	}

	public static void back() {
		controller.get().onBackPressed();
		idle();
	}

	public static View page() {
		return currentPage((MainActivity) controller.get());
	}

	/** The first list the view holds. */
	public static ListView list(View view) {
		// Depth-first, so the first ListView in layout order wins; null when there is none.
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = list(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	/**
	 * The first row of the current page that shows the text: a row of its list, or else a
	 * tappable row of its layout.
	 */
	public static View row(String text) {
		// Search order: list rows containing the text, then the outermost clickable view whose
		// text starts with it, then the innermost group starting with it.
		ListView list = list(page());
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			// Rows from getView are fresh, not attached to the list, which is why tapRow looks up
			// their position by text.
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(text))
				return row;
		}
		View row = tappable(page(), text);
		if (row == null)
			row = group(page(), text);
		// The page's text goes into the failure so a missed row shows what was there.
		if (row == null)
			throw new AssertionError("no row " + text + " in\n" + text(page()));
		return row;
	}

	private static View tappable(View view, String text) {
		// A view is checked before its children, so the outermost clickable match is returned.
		if (view.hasOnClickListeners() && text(view).startsWith(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View row = tappable(((ViewGroup) view).getChildAt(i), text);
				if (row != null)
					return row;
			}
		return null;
	}

	private static View group(View view, String text) {
		if (!(view instanceof ViewGroup))
			return null;
		// Children are searched first, so the deepest group whose text starts with the text wins;
		// views that aren't groups never match here.
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View row = group(((ViewGroup) view).getChildAt(i), text);
			if (row != null)
				return row;
		}
		return text(view).startsWith(text) ? view : null;
	}

	/** Taps the row that shows the text, as a finger would. */
	public static void tapRow(String text) {
		View row = row(text);
		ListView list = list(page());
		// A clickable row, or any row when the page has no list, is clicked directly; otherwise
		// its position is found by comparing its text with every row, the first equal one winning,
		// and passed as both position and id.
		if (row.hasOnClickListeners() || list == null) {
			row.performClick();
		} else {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (text(list.getAdapter().getView(i, null, list)).equals(text(row))) {
					list.performItemClick(row, i, i);
					break;
				}
		}
		idle();
	}

	/** Fills the login dialog and taps its Login button. */
	public static void login(Dialog login, String email, String password) {
		((android.widget.EditText) login.findViewById(R.id.email)).setText(email);
		((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		idle();
	}

	/** Taps a button of the dialog on top (DialogInterface.BUTTON_POSITIVE and so on). */
	public static void tapDialog(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		idle();
	}

	public static String dialogText() {
		// Empty when no dialog shows, so contains and startsWith checks fail instead of throwing.
		return dialog() == null ? "" : text(dialog().getWindow().getDecorView());
	}

	/** The number pickers of the dialog on top. */
	public static List<NumberPicker> pickers() {
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		// Collected depth-first in layout order, so index 0 is the dialog's first picker.
		findPickers(dialog().getWindow().getDecorView(), pickers);
		return pickers;
	}

	private static void findPickers(View view, List<NumberPicker> pickers) {
		if (view instanceof NumberPicker)
			pickers.add((NumberPicker) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				findPickers(((ViewGroup) view).getChildAt(i), pickers);
	}

	/** Sets a picker to the entry that shows the text. */
	public static void pick(NumberPicker picker, String text) {
		// The entry's index among the displayed values becomes the value, which assumes the
		// picker's values start at 0.
		picker.setValue(java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(text));
	}

	/**
	 * getFragments of the platform FragmentManager is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private static List<android.app.Fragment> fragments(MainActivity activity) {
		return activity.getFragmentManager().getFragments();
	}
}
