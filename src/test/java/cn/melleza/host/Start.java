package cn.melleza.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start: runs the app from the manifest's launcher intent on a Robolectric device, prints
 * the name of each screen it reaches and saves a PNG of it under target/screens. Not a test: the
 * build's test run leaves it out, `-Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() {
		Device device = new Device(System.getProperty("deviceId", "000000000000000"),
				System.getProperty("subscriberId", "460001234567890"))
				.recordScreens(new File("target/screens"));
		device.launch();
		device.waitFor(Long.getLong("seconds", 5) * 1000, () -> false);
	}
}
