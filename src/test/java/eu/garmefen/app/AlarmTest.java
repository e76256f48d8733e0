/*
 * Robolectric tests of the alarms tab. Each test logs in through AppDriver, saves alarms straight
 * on the service with SaveApiAlarm, and launches MainActivity. It then drives the alarm list, the
 * alarm form, the result list and its edit mode by tapping rows and top-bar buttons. Assertions
 * read the page text, MainActivity's static page numbers and alarmsCount, and the alarms the
 * server holds, fetched through GetApiAlarms.
 */
package eu.garmefen.app;

import static eu.garmefen.app.AppDriver.dialog;
import static eu.garmefen.app.AppDriver.dialogText;
import static eu.garmefen.app.AppDriver.page;
import static eu.garmefen.app.AppDriver.pick;
import static eu.garmefen.app.AppDriver.pickers;
import static eu.garmefen.app.AppDriver.row;
import static eu.garmefen.app.AppDriver.tapDialog;
import static eu.garmefen.app.AppDriver.tapRow;
import static eu.garmefen.app.AppDriver.tapTopBar;
import static eu.garmefen.app.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Auto alarms tab's jobs, from MainActivity against the listings stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * The token of the logged-in account, set by alarmsTab or by the test itself and used to post
	 * to the service directly.
	 */
	private String token;

	@Before
	public void start() throws Exception {
		AppDriver.service();
	}

	/** Logged in with a Tesla alarm (3 cars) and a BMW X5 alarm (3 cars), on the Auto alarms tab. */
	private void alarmsTab() throws Exception {
		token = AppDriver.loggedIn();
		// The two saves use different unset values (-1 and an empty extras). The list test expects
		// both kinds shown as All.
		AppDriver.post("function=SaveApiAlarm&token=" + token + "&brand=4&model=-1&year1=-1&extras=");
		AppDriver.post("function=SaveApiAlarm&token=" + token + "&brand=2&model=22&fuel=-1");
		AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE2);
	}

	/**
	 * Alarms in the order the server stores them, so index 2 is the one the form adds after the
	 * two saved in alarmsTab.
	 */
	private JSONArray alarms() throws Exception {
		return AppDriver.post("function=GetApiAlarms&token=" + token).getJSONArray("response");
	}

	@Test
	public void theTabAsksForALoginWhenLoggedOut() throws Exception {
		AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE2);
		assertTrue(dialog().findViewById(R.id.forgot_password) != null);
	}

	@Test
	public void theListShowsEveryAlarmWithItsCountAndTheTabItsBadge() throws Exception {
		alarmsTab();
		String list = text(page());
		// The first row sums both alarms' counts, 3 + 3 = 6. Each alarm row lists its filters, its
		// contact, its own count and its two buttons.
		assertTrue(list, list.startsWith("All alarms\n6\n"));
		assertTrue(list, list.contains("Brand\nTesla\nModel\nAll\nFuel\nAll\nKm\nAll\nCar body\nAll\nCar type\nAll\nAlarm contact\napp\n3\nX\nEdit\n"));
		assertTrue(list, list.contains("Brand\nBMW\nModel\nX5\n"));
		assertEquals("6", MainActivity.alarmsCount);
		assertTrue(MainActivity.pagerAdapter.getDrawable(MainActivity.PAGE2) instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void aNewAlarmIsAddedWithItsChoicesAndTheUnsetOnesAsMinusOne() throws Exception {
		alarmsTab();
		tapTopBar(R.id.new_alarm_layout);
		// Picking a model before a brand is refused with a dialog, which must be closed before the
		// next tap.
		tapRow("Model");
		assertTrue(dialogText(), dialogText().contains("Please select a brand first."));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		tapRow("Brand");
		tapRow("Volvo");
		assertTrue(text(page()), text(page()).startsWith("Brand\nVolvo\nModel\n"));
		tapRow("Model");
		tapRow("V60");
		tapRow("Fuel type");
		// pick sets a value on the first picker in the open dialog, and the positive button
		// applies it.
		pick(pickers().get(0), "Diesel");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		tapRow("Car type");
		pick(pickers().get(0), "Luxury");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		((CheckBox) row("Navigation").findViewById(R.id.checkbox)).setChecked(true);
		((CheckBox) row("Tow bar").findViewById(R.id.checkbox)).setChecked(true);
		// add_layout saves the alarm and returns to the alarm list.
		tapTopBar(R.id.add_layout);
		assertEquals(MainActivity.AUTO_ALARMS_PAGE, MainActivity.pageNr2);
		JSONObject alarm = alarms().getJSONObject(2).getJSONObject("alarm");
		// Expected values, in order: Volvo is brand 5, V60 is model 51, Diesel is fuel 2 and
		// Luxury is commercial 2. The untouched year1 and mileage1 are 0, and the two checked
		// extras are joined as 1-3.
		assertEquals("5 51 2 2 0 0 1-3", alarm.getString("brand") + " " + alarm.getString("model") + " " + alarm.getString("fuel") + " "
				+ alarm.getString("commercial") + " " + alarm.getString("year1") + " " + alarm.getString("mileage1") + " " + alarm.getString("extras"));
		assertTrue(text(page()), text(page()).contains("Brand\nVolvo\nModel\nV60\nFuel\nDiesel\n"));
	}

	@Test
	public void resetClearsTheFormOrRestoresTheEditedAlarm() throws Exception {
		alarmsTab();
		tapTopBar(R.id.new_alarm_layout);
		tapRow("Fuel type");
		pick(pickers().get(0), "Electric");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		// Reset on a new form empties every row, leaving only the labels.
		tapTopBar(R.id.reset_layout);
		assertTrue(text(page()), text(page()).startsWith("Brand\nModel\nFabrication date\nFuel type\nMileage"));
		AppDriver.back();

		// Editing asks for confirmation first. Here reset restores the saved BMW X5 values instead
		// of emptying the form.
		row("BMW").findViewById(R.id.edit).performClick();
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		tapRow("Fuel type");
		pick(pickers().get(0), "Electric");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		tapTopBar(R.id.reset_layout);
		assertTrue(text(page()), text(page()).startsWith("Brand\nBMW\nModel\nX5\nFabrication date\nAll\nFuel type\nAll\n"));
	}

	@Test
	public void editingAnAlarmSendsItsIdAndTheListShowsTheChange() throws Exception {
		alarmsTab();
		row("BMW").findViewById(R.id.edit).performClick();
		assertTrue(dialogText(), dialogText().contains("Do you want to edit this alarm?"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(text(page()), text(page()).startsWith("Brand\nBMW\nModel\nX5\n"));
		tapRow("Fuel type");
		pick(pickers().get(0), "Diesel");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		tapTopBar(R.id.edit_layout);
		assertEquals(MainActivity.AUTO_ALARMS_PAGE, MainActivity.pageNr2);
		// Index 1 is the BMW alarm, and Diesel is sent as fuel 2, the same code as in the
		// new-alarm test.
		assertEquals("2", alarms().getJSONObject(1).getJSONObject("alarm").getString("fuel"));
		assertTrue(text(page()), text(page()).contains("Brand\nBMW\nModel\nX5\nFuel\nDiesel\n"));
	}

	@Test
	public void deletingAnAlarmRemovesItsRowAndRefreshesTheCount() throws Exception {
		alarmsTab();
		row("Tesla").findViewById(R.id.delete).performClick();
		assertTrue(dialogText(), dialogText().contains("Do you want to delete this alarm?"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialogText(), dialogText().contains("The alarm has been deleted."));
		// Only the BMW alarm is left, and the total drops from 6 to its 3.
		assertEquals(1, alarms().length());
		assertTrue(text(page()), !text(page()).contains("Tesla"));
		assertEquals("3", MainActivity.alarmsCount);
	}

	/**
	 * Taps an alarm row and returns the result list from the page that opens.
	 */
	private ListView results(String alarm) {
		tapRow(alarm);
		return AppDriver.list(page());
	}

	/**
	 * Counts the rows whose green circle, the unread mark, is visible. Each row is built fresh by
	 * getView with no recycled view.
	 */
	private int circles(ListView list) {
		int unread = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.green_circle).getVisibility() == View.VISIBLE)
				unread++;
		return unread;
	}

	@Test
	public void alarmResultsMarkUnreadCarsAndNoCarsReturnToTheList() throws Exception {
		alarmsTab();
		ListView list = results("All alarms");
		assertEquals(MainActivity.RESULT_ALARM_PAGE, MainActivity.pageNr2);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(6, circles(list));
		AppDriver.back();
		// Removing cars 107, 115 and 123 from alarm 1 empties the Tesla results. Opening it then
		// shows the no-results dialog, whose OK returns to the alarm list.
		AppDriver.post("function=DeleteCarFromAlarm&token=" + token + "&alarm_id=1&car_id=107,115,123");
		results("Tesla");
		assertTrue(dialogText(), dialogText().contains("0 No results found."));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.AUTO_ALARMS_PAGE, MainActivity.pageNr2);
	}

	@Test
	public void openingAResultMarksItReadAndBackReturnsThroughTheScreens() throws Exception {
		alarmsTab();
		ListView list = results("Tesla");
		// Opening the first Tesla car marks it read. alarmsCount drops from 6 to 5, and the Tesla
		// list keeps 2 green circles of 3.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppDriver.idle();
		assertEquals(MainActivity.DETAILS_ALARM_PAGE, MainActivity.pageNr2);
		assertTrue(text(page()), text(page()).startsWith("Tesla\nCompany: Autohuis Jansen"));
		assertEquals("5", MainActivity.alarmsCount);
		AppDriver.back();
		assertEquals(MainActivity.RESULT_ALARM_PAGE, MainActivity.pageNr2);
		assertEquals(2, circles(AppDriver.list(page())));
		AppDriver.back();
		assertTrue(text(page()), text(page()).startsWith("All alarms\n5\n"));
	}

	/** Checks the result rows at the positions given, in editing mode. */
	private void check(ListView list, int... positions) {
		// In edit mode a click checks the row instead of opening it, and idle then runs the queued
		// work.
		for (int position : positions)
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.idle();
	}

	@Test
	public void editingTheResultsDeletesMarksAndUnmarksTheCheckedCars() throws Exception {
		alarmsTab();
		ListView list = results("BMW");
		tapTopBar(R.id.edit_layout);
		assertEquals(View.VISIBLE, page().findViewById(R.id.bottom_layout).getVisibility());
		// Rows 0 and 1 are marked read (6 to 4), and then row 1 is unmarked (4 to 5). Deleting row
		// 2, which is still unread, leaves 2 rows, a count of 4 and one green circle.
		check(list, 0, 1);
		assertEquals("Mark as read (2)", text(page().findViewById(R.id.markasread_option)).trim());
		page().findViewById(R.id.markasread_option).performClick();
		AppDriver.idle();
		assertEquals("4", MainActivity.alarmsCount);
		check(list, 1);
		page().findViewById(R.id.unmark_option).performClick();
		AppDriver.idle();
		assertEquals("5", MainActivity.alarmsCount);
		check(list, 2);
		page().findViewById(R.id.delete_option).performClick();
		AppDriver.idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("4", MainActivity.alarmsCount);
		tapTopBar(R.id.edit_layout);
		assertEquals(View.GONE, page().findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(1, circles(list));
	}

	@Test
	public void anExpiredTokenShowsOneDialogPerRound() throws Exception {
		// The server is reset after launch, so opening the tab meets the expired token. Idling
		// afterwards must not raise the number of shown dialogs.
		token = AppDriver.loggedIn();
		AppDriver.launch(null);
		AppDriver.server.reset();
		AppDriver.tab(MainActivity.PAGE2);
		assertTrue(dialogText(), dialogText().contains("You have been logged out"));
		int dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		AppDriver.idle();
		assertEquals(dialogs, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void noConnectionWhileTheFormLoads() throws Exception {
		alarmsTab();
		// With the connection off, the form cannot load and shows the no-internet dialog. An
		// online visit follows so that the third round has stored replies.
		AppDriver.online(false);
		tapTopBar(R.id.new_alarm_layout);
		assertTrue(dialogText(), dialogText().contains("There is no internet connection."));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.back();
		AppDriver.online(true);
		tapTopBar(R.id.new_alarm_layout);
		AppDriver.back();
		// the filters come from the stored replies; the extras fail
		AppDriver.online(false);
		tapTopBar(R.id.new_alarm_layout);
		android.app.Dialog last = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(last.isShowing() && text(last.getWindow().getDecorView()).contains("There is no internet connection."));
		// When the extras request fails, the form page shows no rows at all.
		assertEquals("", text(page()));
	}

	/** The progress dialog that still shows, if any. */
	private android.app.Dialog spinner() {
		// Searches every dialog shown in the test, not only the latest, because a spinner can sit
		// behind an error dialog.
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (shown instanceof android.app.ProgressDialog && shown.isShowing())
				return shown;
		return null;
	}

	@Test
	public void resultsOfAnAlarmDeletedMeanwhileOrWithAnExpiredTokenLeaveNoSpinner() throws Exception {
		alarmsTab();
		// Alarm 1 is deleted on the server while the list still shows it. Tapping its row then
		// gives the connection dialog, stays on the alarm list and leaves no progress dialog open.
		AppDriver.post("function=DeleteAlarm&token=" + token + "&alarm_id=1");
		tapRow("Tesla");
		assertTrue(dialogText(), dialogText().startsWith("Internet connection"));
		assertEquals(MainActivity.AUTO_ALARMS_PAGE, MainActivity.pageNr2);
		assertEquals(null, spinner());
		ListView list = results("BMW");
		// Resetting the server before a BMW result is opened checks that the expired-token path
		// also leaves no spinner.
		AppDriver.server.reset();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppDriver.idle();
		assertTrue(dialogText(), dialogText().contains("You have been logged out"));
		assertEquals(null, spinner());
	}

	@Test
	public void afterDeletingResultsTheNextPageBringsOnlyNewCars() throws Exception {
		token = AppDriver.loggedIn();
		// A single alarm with brand and model -1 covers every car. Its row is reached by the Brand
		// label, and the first page shows 11 results.
		AppDriver.post("function=SaveApiAlarm&token=" + token + "&brand=-1&model=-1");
		AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE2);
		ListView list = results("Brand");
		assertEquals(11, list.getAdapter().getCount());
		tapTopBar(R.id.edit_layout);
		check(list, 0);
		page().findViewById(R.id.delete_option).performClick();
		AppDriver.idle();
		// Requests the last row's view until the count stops growing. Showing the last row loads
		// the next page, and the loop ends when a load adds nothing.
		for (int count = 0; count < list.getAdapter().getCount();) {
			count = list.getAdapter().getCount();
			list.getAdapter().getView(count - 1, null, list);
			AppDriver.idle();
		}
		// 24 is the total the test expects when the pages after the deletion bring only cars not
		// already listed.
		assertEquals(24, list.getAdapter().getCount());
	}
}
