/*
 * Tests the third and fourth tabs of MainActivity against the local listings server. Every test
 * begins with start(), which resets the server data and the app's statics; loggedIn() stores a
 * token before launching so the app starts with a session, and account() reads the user back from
 * the server to check what the app saved. Information rows are found and tapped by their text
 * through AppDriver, and dialogs are answered with tapDialog.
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
import static eu.garmefen.app.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.webkit.WebView;

import eu.garmefen.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Premium mail and Information tabs' jobs, from MainActivity against the listings stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumInfoTest {

	private MainActivity activity;
	/**
	 * Set only by loggedIn(); account() needs it, so it is called only after a login.
	 */
	private String token;

	@Before
	public void start() throws Exception {
		AppDriver.service();
	}

	/**
	 * The token must be saved before launch, since the app reads the session when it starts.
	 */
	private void loggedIn() throws Exception {
		token = AppDriver.loggedIn();
		activity = AppDriver.launch(null);
	}

	/**
	 * Reads the first entry of response.user from GetUserDetails, i.e. the server's own copy, not
	 * the app's.
	 */
	private JSONObject account() throws Exception {
		return AppDriver.post("function=GetUserDetails&token=" + token).getJSONObject("response").getJSONArray("user").getJSONObject(0);
	}

	@Test
	public void premiumMailAsksForALoginThenListsThePremiumCarsAndTheirDetails() throws Exception {
		activity = AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE3);
		// The forgot_password view marks the login dialog, which the tab shows while logged out.
		assertTrue(dialog().findViewById(R.id.forgot_password) != null);

		// A second launch replaces the controller, so the rest of the test acts on the logged-in
		// activity.
		loggedIn();
		AppDriver.tab(MainActivity.PAGE3);
		ListView list = AppDriver.list(page());
		assertEquals(7, list.getAdapter().getCount());
		assertTrue(text(list.getAdapter().getView(1, null, list)).startsWith("Volkswagen Golf"));
		// Builds the last row, as scrolling to the end would; the count checked after back shows
		// the list still holds 7 rows.
		list.getAdapter().getView(6, null, list);
		// The row's position is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppDriver.idle();
		assertEquals(MainActivity.DETAILS_PREMIUM_PAGE, MainActivity.pageNr3);
		assertTrue(text(page()).startsWith("Volkswagen Golf\nCompany: Garage De Vries"));
		AppDriver.back();
		assertEquals(MainActivity.PREMIUM_MAIL_PAGE, MainActivity.pageNr3);
		assertEquals(7, AppDriver.list(page()).getAdapter().getCount());
	}

	private void myAccount() throws Exception {
		loggedIn();
		AppDriver.tab(MainActivity.PAGE4);
		tapRow("My account");
	}

	/**
	 * Country and Gender hide their edit_text, so this helper works only on rows with a visible
	 * text field.
	 */
	private void type(String row, String value) {
		((EditText) row(row).findViewById(R.id.edit_text)).setText(value);
	}

	@Test
	public void myAccountKeepsOnlyValidValuesAndUpdateSavesThem() throws Exception {
		myAccount();
		assertEquals(MainActivity.MY_ACCOUNT_PAGE, MainActivity.pageNr4);
		assertTrue(text(page()).startsWith("Country\nNetherlands\nFirst name\nAnna\nLast name\nde Boer\nGender\nFemale\nPhone\n0205550111\n"));
		for (String picked : new String[] { "Country", "Gender" })
			assertEquals(View.GONE, row(picked).findViewById(R.id.edit_text).getVisibility());
		// Both the phone and the e-mail typed here are incomplete, so the saved values below must
		// still be the old ones.
		type("Phone", "020-555");
		type("E-mail", "anna@");
		type("Last name", "Jansen");
		tapRow("Country");
		pick(pickers().get(0), "Belgium");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		tapRow("Gender");
		pick(pickers().get(0), "Male");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.tapTopBar(R.id.update);
		assertTrue(dialogText().contains("Do you want to save your account details?"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		JSONObject saved = account();
		// Fields are joined into one string so a single assertion shows every saved value: the new
		// last name, the picked country and gender as the server's ids, and the unchanged phone
		// and e-mail.
		assertEquals("Jansen 2 0 0205550111 demo@garmefen.test", saved.getString("last_name") + " " + saved.getString("countryID") + " "
				+ saved.getString("gender") + " " + saved.getString("phone") + " " + saved.getString("email"));
		// The app's cached user must match the server after the save.
		assertEquals("Jansen", Util.userDetails.getLastName());
		AppDriver.back();
		assertEquals(MainActivity.INFO_PAGE, MainActivity.pageNr4);
	}

	@Test
	public void backWithUnsavedEditsAsksToSave() throws Exception {
		myAccount();
		type("First name", "Annie");
		AppDriver.back();
		assertTrue(dialogText().contains("You have unsaved changes."));
		// The negative answer leaves without saving, so the server keeps the old first name; the
		// positive answer below saves before leaving.
		tapDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MainActivity.INFO_PAGE, MainActivity.pageNr4);
		assertEquals("Anna", account().getString("first_name"));

		tapRow("My account");
		type("First name", "Annie");
		AppDriver.back();
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.INFO_PAGE, MainActivity.pageNr4);
		assertEquals("Annie", account().getString("first_name"));
	}

	@Test
	public void myAccountAsksForALoginWhenLoggedOut() throws Exception {
		activity = AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE4);
		tapRow("My account");
		assertTrue(dialog().findViewById(R.id.forgot_password) != null);
	}

	@Test
	public void aboutShowsTheServiceText() throws Exception {
		activity = AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE4);
		tapRow("About");
		assertEquals(MainActivity.ABOUT_PAGE, MainActivity.pageNr4);
		assertTrue(text(page()).startsWith("Garmefen lists the used cars of trusted dealers."));
		AppDriver.back();
		assertEquals(MainActivity.INFO_PAGE, MainActivity.pageNr4);
	}

	@Test
	public void contactUsOffersTheMailAppsAndCallsTheServiceNumber() throws Exception {
		activity = AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE4);
		tapRow("Contact us");
		assertEquals("contact@garmefen.example\n+31 (0)20 555-0100\n", text(page()));
		tapRow("+31 (0)20 555-0100");
		assertTrue(dialogText().contains("Do you want to call +31 (0)20 555-0100"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:0031205550100", shadowOf(activity).getNextStartedActivity().getDataString());
		tapRow("contact@garmefen.example");
		assertTrue(dialogText().contains("Do you want to send an e-mail?"));
	}

	@Test
	public void gevraagdPagesListTheActiveOnesAndOpenTheirLink() throws Exception {
		activity = AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE4);
		tapRow("Wanted pages");
		assertEquals("Wanted: vans\nWanted: electric cars\n", text(page()));
		tapRow("Wanted: electric cars");
		Intent open = shadowOf(activity).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.example.org/gevraagd/electric", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void aboutAndGevraagdPagesWithTheServiceUnreachable() throws Exception {
		activity = AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE4);
		// Stopping and nulling the server makes every request fail; the later service() call
		// starts a new one on the saved port so later tests have a server again.
		AppDriver.server.stop();
		AppDriver.server = null;
		tapRow("About");
		assertTrue(dialogText(), dialogText().startsWith("Internet connection"));
		// The failed load leaves the Information page in place.
		assertEquals(MainActivity.INFO_PAGE, MainActivity.pageNr4);
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		tapRow("Wanted pages");
		assertTrue(dialogText(), dialogText().startsWith("Internet connection"));
		AppDriver.service();
	}

	private Switch toggle(String name) {
		return (Switch) row(name).findViewById(R.id.switch1);
	}

	@Test
	public void notificationSwitchesSendTheCombinedValue() throws Exception {
		loggedIn();
		AppDriver.tab(MainActivity.PAGE4);
		// Each switch change sends the combined value at once; the assertions trace it as both on
		// 2, notifications only 3, neither 0, e-mail only 1.
		toggle("Alarm notifications").setChecked(true);
		AppDriver.idle();
		assertEquals("2", account().getString("send_alarm_by"));
		toggle("E-mail alarms").setChecked(false);
		AppDriver.idle();
		assertEquals("3", account().getString("send_alarm_by"));
		toggle("Alarm notifications").setChecked(false);
		AppDriver.idle();
		assertEquals("0", account().getString("send_alarm_by"));
		toggle("E-mail alarms").setChecked(true);
		AppDriver.idle();
		assertEquals("1", account().getString("send_alarm_by"));
	}

	@Test
	public void anotherLanguageRelabelsTheAppAndIsKeptAtTheNextStart() throws Exception {
		activity = AppDriver.launch(null);
		AppDriver.tab(MainActivity.PAGE4);
		tapRow("Language");
		pick(pickers().get(0), "Nederlands");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("ZOEKEN\nAUTO ALARMEN\nPREMIUM MAIL\nINFORMATIE\n", text(MainActivity.indicator));
		assertTrue(text(page()), text(page()).startsWith("Mijn account\nOver ons\n"));
		AppDriver.tab(MainActivity.PAGE1);
		assertTrue(text(page()).contains("Merk, Model"));
		assertEquals("Zoekopdracht wissen", text(activity.getActionBar().getCustomView().findViewById(R.id.simple_reset)).trim());

		// service() clears Util.language and the static state, so the value seen after the new
		// launch has to come from what the app stored.
		AppDriver.service();
		AppDriver.launch(null);
		assertEquals("2", Util.language);
		assertTrue(text(page()).contains("Voorraad"));
	}
}
