/*
 * Calls AppDriver.service before AppDriver.launch(null), then passes the returned MainActivity to
 * AppDriver.screen and prints the result; the test asserts nothing, so it fails only when one of
 * these calls throws.
 */
package eu.garmefen.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the listings stand-in comes up, the launcher activity starts
 * against it under Robolectric, and what its first screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.service();
		MainActivity activity = AppDriver.launch(null);
		System.out.println(AppDriver.screen(activity));
	}
}
