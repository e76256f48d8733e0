package eu.garmefen.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFourTabs() throws Exception {
		AppDriver.service();
		AppDriver.launch(null);
		assertEquals("SEARCH\nAUTO ALARMS\nPREMIUM MAIL\nINFORMATION\n", AppDriver.text(MainActivity.indicator));
	}
}
