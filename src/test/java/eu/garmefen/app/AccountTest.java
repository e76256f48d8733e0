/*
 * Robolectric tests that drive MainActivity through the AppDriver helpers against a local service.
 * start launches the app, and each test then opens dialogs, taps rows and buttons, and checks
 * three things: the static state on Util and MainActivity, the text on the page, and what the
 * server recorded. Several tests call loggedIn and launch again, so the account is already logged
 * in when the activity starts.
 */
package eu.garmefen.app;

import static eu.garmefen.app.AppDriver.dialog;
import static eu.garmefen.app.AppDriver.dialogText;
import static eu.garmefen.app.AppDriver.page;
import static eu.garmefen.app.AppDriver.tapDialog;
import static eu.garmefen.app.AppDriver.tapRow;
import static eu.garmefen.app.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.garmefen.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, forgotten password, register, logout, an expired token, and the push service. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private MainActivity activity;

	/**
	 * Starts the service before the activity, and then launches MainActivity with no intent.
	 */
	@Before
	public void start() throws Exception {
		AppDriver.service();
		activity = AppDriver.launch(null);
	}

	/** Opens the login dialog from the Information tab's last row. */
	private Dialog loginDialog() {
		AppDriver.tab(MainActivity.PAGE4);
		tapRow("Login");
		return dialog();
	}

	private String topBarLogin() {
		// Reads the Login/Logout label from the action bar's custom view.
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.login)).getText().toString();
	}

	@Test
	public void loginChecksComeInTheirOrderAndARightLoginStoresTheToken() {
		// One dialog is reused for the four failing attempts, because a failed login leaves it
		// open. The expected messages fix the order of checks: a blank email first, then the
		// password, then the address format, then the server's answer. A single space counts as
		// empty.
		Dialog login = loginDialog();
		AppDriver.login(login, " ", "");
		assertTrue(dialogText().contains("Please enter your e-mail address."));
		AppDriver.login(login, "demo@garmefen.test", " ");
		assertTrue(dialogText().contains("Please enter your password."));
		AppDriver.login(login, "demo.garmefen.test", "demo1234");
		assertTrue(dialogText().contains("The e-mail address is not correct."));
		AppDriver.login(login, "demo@garmefen.test", "wrong");
		assertTrue(dialogText().contains("The e-mail address or password is not correct."));
		assertEquals("", Util.token);

		// A fresh dialog is opened for the right login. Afterwards the token is stored and
		// returned by getLoginData, both alarm options are on, and the Information page ends with
		// Logout.
		AppDriver.login(loginDialog(), "demo@garmefen.test", "demo1234");
		assertFalse(Util.token.equals(""));
		assertEquals(Util.token, Util.getLoginData());
		assertTrue(MainActivity.alarmNotifyChecked && MainActivity.emailAlarmsChecked);
		assertTrue(text(page()).endsWith("Logout\n"));
	}

	/** Types into the entry of the dialog on top and taps its Done button. */
	private void answer(String text) {
		// Finds the entry as the last child of the alert title's parent layout, which relies on
		// the dialog placing its EditText after the title.
		LinearLayout content = (LinearLayout) dialog().findViewById(R.id.alertTitle).getParent();
		((EditText) content.getChildAt(content.getChildCount() - 1)).setText(text);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void forgottenPasswordKnowsTheAccountsMails() {
		Dialog login = loginDialog();
		// Each click opens a new prompt from the same login dialog. The first recorded mail starts
		// with the address followed by a colon and a space.
		login.findViewById(R.id.forgot_password).performClick();
		answer("demo@garmefen.test");
		assertTrue(dialogText().contains("An e-mail has been sent to you."));
		assertTrue(AppDriver.server.getMails().get(0).startsWith("demo@garmefen.test: "));
		login.findViewById(R.id.forgot_password).performClick();
		answer("nobody@garmefen.test");
		assertTrue(dialogText().contains("The e-mail address is not correct."));
		login.findViewById(R.id.forgot_password).performClick();
		answer(" ");
		assertTrue(dialogText().contains("Please enter your e-mail address."));
	}

	@Test
	public void registerSendsTheAccountMail() {
		Dialog login = loginDialog();
		login.findViewById(R.id.register).performClick();
		answer("new@garmefen.test");
		assertTrue(dialogText().contains("Your registration has been sent."));
		assertTrue(AppDriver.server.getMails().get(0).startsWith("new@garmefen.test: "));
		login.findViewById(R.id.register).performClick();
		answer("");
		assertTrue(dialogText().contains("Please enter your e-mail address."));
	}

	@Test
	public void logoutFromTheInformationTabAndFromTheTopBar() throws Exception {
		// The token is kept so the test can check later that the service refuses it. alarmsCount
		// is set to 2 so the test can see logout reset it to 0.
		String token = AppDriver.loggedIn();
		activity = AppDriver.launch(null);
		MainActivity.alarmsCount = "2";
		AppDriver.tab(MainActivity.PAGE4);
		tapRow("Logout");
		assertTrue(dialogText().contains("Do you want to log out?"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", Util.token);
		assertEquals("", Util.getLoginData());
		assertEquals("0", MainActivity.alarmsCount);
		assertTrue(text(page()).endsWith("Login\n"));
		// After logout the old token gets an error status from GetUserDetails.
		assertEquals("error", AppDriver.post("function=GetUserDetails&token=" + token).getString("status"));

		AppDriver.loggedIn();
		activity = AppDriver.launch(null);
		// The second round logs out from the top bar on the results screen, which result_button
		// opens once idle has run the queued work.
		page().findViewById(R.id.result_button).performClick();
		AppDriver.idle();
		AppDriver.tapTopBar(R.id.login);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", Util.getLoginData());
		assertEquals("Login", topBarLogin());
	}

	@Test
	public void anExpiredTokenShowsTheAnotherLoginDialogWhoseOkOpensTheLogin() throws Exception {
		AppDriver.loggedIn();
		activity = AppDriver.launch(null);
		// Resetting the server after launch makes the stored token unknown, so the next request
		// comes back as logged out.
		AppDriver.server.reset();
		page().findViewById(R.id.result_button).performClick();
		AppDriver.idle();
		assertTrue(dialogText().contains("You have been logged out"));
		assertEquals("", Util.token);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		// A forgot_password view identifies the login dialog.
		assertTrue(dialog().findViewById(R.id.forgot_password) != null);
	}

	@Test
	public void aLoginWithoutDeviceIdRegistersItAndSendsItToTheService() throws Exception {
		AppDriver.login(loginDialog(), "demo@garmefen.test", "demo1234");
		// The login starts the registration service. Running that intent through GCMIntentService
		// gives a device id, which is saved on the device and sent to the account.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		assertTrue(Util.deviceId.startsWith("stand-in-"));
		assertEquals(Util.deviceId, Util.getDeviceId(activity));
		JSONUser user = new JSONUser(AppDriver.post("function=GetUserDetails&token=" + Util.token));
		assertEquals(Util.deviceId, user.deviceId);
	}

	/**
	 * Reads deviceID from the first user of a GetUserDetails reply.
	 */
	private static class JSONUser {
		final String deviceId;

		JSONUser(org.json.JSONObject reply) throws Exception {
			deviceId = reply.getJSONObject("response").getJSONArray("user").getJSONObject(0).getString("deviceID");
		}
	}

	@Test
	public void aPushMessageNotifiesAndItsIntentOpensTheResultsOfAllAlarms() throws Exception {
		String token = AppDriver.loggedIn();
		// Saves an alarm for brand 4 so that the push has results to open.
		AppDriver.post("function=SaveApiAlarm&token=" + token + "&brand=4");
		// A receive intent carrying message, alarm id and push type is handed straight to the
		// service, which then posts one notification.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "2 new cars")
				.putExtra("alarm_id", "1").putExtra("push_type", "1");
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("alarm_id"));

		// Launching with the notification's intent opens the alarm results page with the selection
		// set to "all", not to alarm 1, and the results hold 3 cars.
		activity = AppDriver.launch(open);
		assertEquals(MainActivity.PAGE2, MainActivity.currentPageType);
		assertEquals(MainActivity.RESULT_ALARM_PAGE, MainActivity.pageNr2);
		assertEquals("all", MainActivity.selectedAlarmId);
		assertEquals(3, AppDriver.list(page()).getAdapter().getCount());
	}
}
