/*
 * Checks launch and shutdown of MainActivity: the indicator shows the four tab titles in the
 * default language, and the activity, registered as a sensor listener while running, is no longer
 * registered once paused, stopped and destroyed.
 */
package eu.garmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFourTabs() throws Exception {
		AppDriver.service();
		AppDriver.launch(null);
		assertEquals("SEARCH\nAUTO ALARMS\nPREMIUM MAIL\nINFORMATION\n", AppDriver.text(MainActivity.indicator));
	}

	@Test
	public void closingTheAppStopsListeningToTheSensors() throws Exception {
		// The accelerometer and magnetic sensors are added before launch so they exist when the
		// activity registers at start.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		AppDriver.service();
		MainActivity activity = AppDriver.launch(null);
		assertTrue(shadowOf(sensors).hasListener(activity));
		// The full teardown runs, so the check holds whichever of these steps unregisters.
		AppDriver.controller.pause().stop().destroy();
		assertFalse(shadowOf(sensors).hasListener(activity));
	}
}
