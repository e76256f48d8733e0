/*
 * Tests the Search tab of MainActivity: filter rows and their pickers, brand and model lists,
 * result paging, car details and the dialogs for login, sold cars and lost connections. Each test
 * resets the server and statics and launches the app before running; the helpers results(),
 * openCar() and details() chain the steps to reach the result list or a car's details, logged in
 * or not. Selections are read back both from the screen and from MainActivity's statics, and
 * server-side changes such as sell() or stop() happen between steps.
 */
package eu.garmefen.app;

import static eu.garmefen.app.AppDriver.dialogText;
import static eu.garmefen.app.AppDriver.page;
import static eu.garmefen.app.AppDriver.pick;
import static eu.garmefen.app.AppDriver.pickers;
import static eu.garmefen.app.AppDriver.tapDialog;
import static eu.garmefen.app.AppDriver.tapRow;
import static eu.garmefen.app.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.google.android.gms.maps.model.MarkerOptions;

import eu.garmefen.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The Search tab's jobs, from MainActivity against the listings stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private MainActivity activity;

	@Before
	public void start() throws Exception {
		AppDriver.service();
		activity = AppDriver.launch(null);
	}

	@Test
	public void firstScreenShowsTheFilterRowsInTheServiceDefaultLanguage() {
		// The language code comes from the server's default at the first start, since service()
		// emptied Util.language.
		assertEquals("15", Util.language);
		assertEquals("Stock list\nOwn stock\nPartner stock\nBrand, Model\nCar body\nFuel type\nTransmission\nMileage\nPrice\nYear\n"
				+ "VAT\nVAT not reclaimable\nShow results\n", text(page()));
	}

	@Test
	public void brandThenModelIsShownOnTheFilter() {
		tapRow("Brand, Model");
		// Brands are grouped under their initial letters, which appear as rows of their own after
		// All.
		assertEquals("All\nA\nAudi\nB\nBMW\nT\nTesla\nV\nVolkswagen\nVolvo\n", text(page()));
		tapRow("BMW");
		assertEquals("All\n320d\nX5\n", text(page()));
		tapRow("X5");
		assertTrue(text(page()).contains("Brand, Model\nBMW X5\n"));
	}

	/**
	 * Covers a brand with no models, where the model list holds only All and the brand itself, and
	 * the back steps: back from the models returns to the brand list, and back from the brand list
	 * keeps the earlier choice on the filter.
	 */
	@Test
	public void brandWithoutModelsAndTheBackSteps() {
		tapRow("Brand, Model");
		tapRow("Tesla");
		assertEquals("All\nTesla\n", text(page()));
		activity.onBackPressed();
		AppDriver.idle();
		assertTrue(text(page()).startsWith("All\nA\nAudi"));
		tapRow("Tesla");
		// The first tap opens the brand's model list; the second picks the brand row there.
		tapRow("Tesla");
		assertTrue(text(page()).contains("Brand, Model\nTesla\nCar body"));
		tapRow("Brand, Model");
		activity.onBackPressed();
		AppDriver.idle();
		assertTrue(text(page()).contains("Brand, Model\nTesla\nCar body"));
	}

	@Test
	public void pickerDoneStoresTheChoice() {
		tapRow("Car body");
		pick(pickers().get(0), "SUV");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("3", MainActivity.selectedCarBody.getId());
		assertTrue(text(page()).contains("Car body\nSUV\n"));
	}

	/**
	 * The pickers are filled in reverse order; the row still shows the smaller value first. With
	 * the year range, only new is shown.
	 */
	@Test
	public void rangeIsStoredInOrderWhicheverPickerHoldsTheSmallerValue() {
		tapRow("Mileage");
		pick(pickers().get(0), "150.000");
		pick(pickers().get(1), "25.000");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(text(page()).contains("Mileage\n25.000-150.000 km\n"));
		tapRow("Year");
		pick(pickers().get(0), "2015");
		pick(pickers().get(1), "new");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(text(page()).contains("Year\nnew\n"));
	}

	@Test
	public void stockChoiceFetchesTheSettingsForThatStock() {
		ListView list = AppDriver.list(page());
		// STOCK_LIST is used as a row position of the filter list.
		View stockRow = list.getAdapter().getView(MainActivity.STOCK_LIST, null, list);
		RadioGroup group = (RadioGroup) stockRow.findViewById(R.id.radio_group);
		// Tapping the second radio button sets selectedStock to 1 and makes the app load that
		// stock's settings, so the brand list then has 4 entries.
		group.getChildAt(1).performClick();
		AppDriver.idle();
		assertEquals(1, MainActivity.selectedStock);
		assertEquals(4, ApiManager.getAllBrands(MainActivity.brandString).size());
		// The list is fetched again because the settings load may rebuild the page.
		list = AppDriver.list(page());
		View vatRow = list.getAdapter().getView(MainActivity.VAT, null, list);
		((Switch) vatRow.findViewById(R.id.switch1)).setChecked(true);
		assertTrue(MainActivity.vatIsChecked);
		assertEquals("VAT\nVAT reclaimable\n", text(vatRow));
	}

	@Test
	public void resetSearchClearsEverySelection() {
		tapRow("Car body");
		pick(pickers().get(0), "Van");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		// Set directly to check that the reset clears it whether or not it came from the switch.
		MainActivity.vatIsChecked = true;
		AppDriver.tapTopBar(R.id.simple_reset);
		assertEquals("", MainActivity.selectedCarBody.getId());
		assertTrue(!MainActivity.vatIsChecked);
		assertTrue(text(page()).contains("Car body\nFuel type"));
	}

	/**
	 * Taps the filter's result button and returns the list of the page shown afterwards.
	 */
	private ListView results() {
		page().findViewById(R.id.result_button).performClick();
		AppDriver.idle();
		return AppDriver.list(page());
	}

	@Test
	public void resultsLoadPageByPageAsTheListScrollsToItsEnd() {
		ListView list = results();
		// The first page holds 11 rows; building row 10, the last one, loads the next page,
		// bringing the count to 18.
		assertEquals(11, list.getAdapter().getCount());
		list.getAdapter().getView(10, null, list);
		AppDriver.idle();
		assertEquals(18, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Audi A3\n01/01/2012\n5.000 Km\n", text(row));
	}

	@Test
	public void resultsMatchExactlyTheChosenFilters() {
		// With only the electric fuel type chosen, exactly 3 cars, all of one brand, come back.
		tapRow("Fuel type");
		pick(pickers().get(0), "Electric");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		ListView list = results();
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			assertTrue(text(list.getAdapter().getView(i, null, list)).startsWith("Tesla"));
	}

	@Test
	public void noMatchesShowsTheNoResultsDialogAndReturnsToTheFilter() {
		// The brand without models is picked, as in brandWithoutModelsAndTheBackSteps, then a
		// manual transmission, a combination the server has no cars for.
		tapRow("Brand, Model");
		tapRow("Tesla");
		tapRow("Tesla");
		tapRow("Transmission");
		pick(pickers().get(0), "Manual");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		results();
		assertTrue(dialogText().contains("0 No results found."));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog returns to the filter page rather than an empty result list.
		assertEquals(MainActivity.FILTER, MainActivity.pageNr1);
		assertTrue(text(page()).contains("Show results"));
	}

	/** Taps a car of the results; the login is asked first when logged out. */
	private void openCar(int position) {
		ListView list = results();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.idle();
	}

	@Test
	public void carDetailsAskForALoginFirstAndThenShowTheCar() {
		openCar(0);
		assertTrue(dialogText().contains("Please log in to see the car details."));
		// The login request appears as a prompt first; its positive button opens the login dialog,
		// filled and submitted next.
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.login(AppDriver.dialog(), "demo@garmefen.test", "demo1234");
		assertEquals(MainActivity.CARDETAILS, MainActivity.pageNr1);
		String details = text(page());
		assertTrue(details, details.startsWith("Audi A3\nCompany: Autohuis Jansen\n"));
		assertTrue(details, details.contains("Fabrication date\n2012-01-01\nNL price\n6000\n"));
		assertTrue(details, details.contains("Car location\nDamrak 1, Amsterdam\n"));
		AppDriver.back();
		assertEquals(MainActivity.RESULT, MainActivity.pageNr1);
	}

	@Test
	public void theLoginButtonOnTheResultsShowsPricesAndPhotosAfterALogin() {
		ListView list = results();
		// Logged out, the price area of each row is invisible, which keeps its space, not gone.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.prices_layout).getVisibility());
		AppDriver.tapTopBar(R.id.login);
		AppDriver.login(AppDriver.dialog(), "demo@garmefen.test", "demo1234");
		// Rows are built again after the login so they reflect the new session.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.prices_layout).getVisibility());
		TextView price = (TextView) row.findViewById(R.id.textView1);
		assertEquals(activity.getResources().getColor(R.color.gray_text), price.getCurrentTextColor());
		assertTrue(((String) row.findViewById(R.id.image).getTag()).endsWith("/photos/photo.png"));
		assertEquals("Logout", ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.login)).getText());
	}

	@Test
	public void aCarSoldMeanwhileShowsTheSoldDialog() throws Exception {
		AppDriver.loggedIn();
		activity = AppDriver.launch(null);
		ListView list = results();
		// The car is sold on the server after the results were fetched, so the list still shows
		// it; tapping it brings the sold dialog and the page stays on RESULT.
		AppDriver.server.sell("101");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppDriver.idle();
		assertTrue(dialogText(), dialogText().contains("This car has been sold."));
		assertEquals(MainActivity.RESULT, MainActivity.pageNr1);
	}

	/**
	 * Starts logged in and opens the first result's details, skipping the login prompt.
	 */
	private void details() throws Exception {
		AppDriver.loggedIn();
		activity = AppDriver.launch(null);
		openCar(0);
	}

	@Test
	public void theDealerRowsAskAndThenCallOrOfferTheMailApps() throws Exception {
		details();
		page().findViewById(R.id.phone_number).performClick();
		assertTrue(dialogText().contains("Do you want to call +31 (0)20 555-0101"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0031205550101", call.getDataString());

		// A mail app is registered for plain-text ACTION_SEND so the app has one to offer; the
		// started intent is a chooser, and its EXTRA_INTENT holds the mail intent with that app's
		// package.
		ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new ActivityInfo();
		mailApp.activityInfo.packageName = "org.example.mail";
		mailApp.activityInfo.name = "org.example.mail.Compose";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mailApp);
		page().findViewById(R.id.email).performClick();
		assertTrue(dialogText().contains("Do you want to send an e-mail?"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:verkoop@autohuis-jansen.example?subject=Audi, A3", mail.getDataString());
		assertEquals("org.example.mail", mail.getPackage());
	}

	/** The device's geocoder, which knows the dealers' addresses. */
	@Implements(Geocoder.class)
	public static class DealerGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			Address address = new Address(Locale.getDefault());
			address.setLatitude(52.3738);
			address.setLongitude(4.891);
			return name.equals("Damrak 1, Amsterdam") ? Arrays.asList(address) : new ArrayList<Address>();
		}
	}

	@Test
	@Config(shadows = DealerGeocoder.class)
	public void theLocationRowOpensTheMapAtTheGeocodedAddress() throws Exception {
		details();
		((ViewGroup) page().findViewById(R.id.car_details_bottom)).getChildAt(0).performClick();
		AppDriver.idle();
		// The Search tab's page number becomes 3 while the map shows.
		assertEquals(3, MainActivity.pageNr1);
		// The map fragment is found by the tag FragmentPagerAdapter gives item 0 of the pager.
		MyMapFragment map = (MyMapFragment) activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		MarkerOptions marker = map.getMap().getMarkers().get(0);
		assertEquals(52.3738, marker.getPosition().latitude, 0.0001);
		assertEquals(4.891, marker.getPosition().longitude, 0.0001);
		assertEquals("Damrak 1, Amsterdam", marker.getTitle());
		assertEquals("", marker.getSnippet());
		assertEquals(52.3738, map.getMap().getCameraTarget().latitude, 0.0001);
		assertEquals(5.5f, map.getMap().getZoom(), 0);
		AppDriver.back();
		assertEquals(MainActivity.CARDETAILS, MainActivity.pageNr1);
	}

	@Test
	@Config(qualifiers = "w64dp-h40dp")
	public void photosWiderThanTheScreenAreFittedToIt() throws Exception {
		details();
		// The expected photo height is 210 scaled by 64 over 300: 210 × 64 / 300 = 44.8, truncated
		// to 44.
		assertEquals((int) (210 * (64f / 300)), page().findViewById(R.id.view_pager).getLayoutParams().height);
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		ViewPagerActivity photos = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		View photo = photos.findViewById(R.id.view_pager).findViewById(R.id.image);
		// The photo is sized after it loads; a layout width below 0 is still MATCH_PARENT or
		// WRAP_CONTENT. The loop waits up to 250 × 20 ms, 5 seconds, for a real width.
		for (int wait = 0; wait < 250 && photo.getLayoutParams().width < 0; wait++) {
			Thread.sleep(20);
			AppDriver.idle();
		}
		assertEquals(64, photo.getLayoutParams().width);
	}

	@Test
	public void anExtAndAnNlPriceWithoutAnEurPriceShowBoth() {
		android.graphics.drawable.Drawable nl = activity.getResources().getDrawable(R.drawable.nl_price_icon);
		android.graphics.drawable.Drawable eur = activity.getResources().getDrawable(R.drawable.eu_price_icon);
		// EXT price and NL price without an EUR price: both views list the EXT price first, and
		// the image variant shows the NL icon.
		assertEquals("5100\n6000\n", text(Util.getPriceView(activity, "6000", nl, null, eur, "5100", eur, 0)));
		View images = Util.getPriceViewWithImages(activity, "6000", nl, null, eur, "5100", eur);
		assertEquals("5100\n6000\n", text(images));
		assertEquals(nl, ((android.widget.ImageView) images.findViewById(R.id.imageView2)).getDrawable());
	}

	@Test
	public void turningThePhoneSidewaysOpensThePhotoViewer() throws Exception {
		details();
		// Gravity mostly along the x axis means the phone is held on its side; with the field
		// reading, this should start the photo viewer once.
		SensorEvent gravity = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { -9.2f, 0, 3.3f }).build();
		SensorEvent field = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
				.setValues(new float[] { 0, 30, -20 }).build();
		activity.onSensorChanged(gravity);
		activity.onSensorChanged(field);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		// A further reading in the same position starts nothing again.
		activity.onSensorChanged(field);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		// Built with the viewer's intent in landscape, it shows the car's 2 photos; built in
		// portrait it finishes at once.
		ViewPagerActivity photos = Robolectric.buildActivity(ViewPagerActivity.class, viewer).setup().get();
		assertEquals(2, ((ViewPager) photos.findViewById(R.id.view_pager)).getAdapter().getCount());
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_0);
		assertTrue(Robolectric.buildActivity(ViewPagerActivity.class, viewer).create().get().isFinishing());
	}

	@Test
	public void noConnectionAndAnUnreachableServiceShowTheirDialogs() throws Exception {
		// Offline, the result button shows the no-connection dialog before any request.
		AppDriver.online(false);
		page().findViewById(R.id.result_button).performClick();
		assertTrue(dialogText().contains("There is no internet connection."));
		AppDriver.online(true);
		AppDriver.server.stop();
		AppDriver.server = null;
		// Reset clears the earlier attempt so results() starts from the filter; the request then
		// fails and the page stays on FILTER.
		AppDriver.tapTopBar(R.id.simple_reset);
		results();
		assertTrue(dialogText(), dialogText().startsWith("Internet connection"));
		assertEquals(MainActivity.FILTER, MainActivity.pageNr1);
		// A new server is started so later tests have one.
		AppDriver.service();
	}

	@Test
	public void reselectingTheTabReturnsToTheRootAndClearsTheSearch() {
		tapRow("Car body");
		pick(pickers().get(0), "Van");
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		results();
		// Tapping the Search tab while it is already selected goes back to the filter and clears
		// the chosen car body.
		MainActivity.indicator.getChildAt(0).performClick();
		AppDriver.idle();
		assertEquals(MainActivity.FILTER, MainActivity.pageNr1);
		assertEquals("", MainActivity.selectedCarBody.getId());
		assertTrue(text(page()).contains("Show results"));
	}

	@Test
	public void upStepsBackAndBackOnTheRootClosesTheApp() {
		tapRow("Brand, Model");
		tapRow("Audi");
		// The action bar's home item steps back one page per tap, from models to brands to the
		// filter; back on the filter finishes the activity.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		AppDriver.idle();
		assertTrue(text(page()).startsWith("All\nA\nAudi"));
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		AppDriver.idle();
		assertTrue(text(page()).contains("Show results"));
		AppDriver.back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theTimeoutDialogsOkLoadsTheSettingsAgain() {
		// The timeout dialog's OK reloads the settings for the stock set here, so the brand list
		// afterwards holds that stock's 4 brands.
		MainActivity.selectedStock = 1;
		Util.createConnectionTimeoutDialog(activity);
		AppDriver.idle();
		assertTrue(dialogText().contains("The request timed out."));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, ApiManager.getAllBrands(MainActivity.brandString).size());
	}
}
