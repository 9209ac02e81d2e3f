package cn.melleza.host;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start: runs the app from the manifest's launcher intent on a Robolectric device, prints
 * the name of each screen it reaches and saves a PNG of it under target/screens. Not a test: the
 * build's test run leaves it out, `-Dtest=Start` runs it. Optional input, as a user would give it:
 * -Dsteps="type ID TEXT; click ID; menu ID; back; wait SCREEN; sim ID; network on|off; service NAME"
 * (ID: a view or menu item's id name; a click on a view that takes none does nothing; back goes to
 * the dialog in front first), -Dcontacts="name:number,..." for the phone book, -DdeviceId /
 * -DsubscriberId / -Dline for the phone (fifteen zeros as device id: an emulator), -Daccount=NUMBER
 * for an account saved as Register saves it, with -DimsiOld=ID if saved with another SIM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() {
		Device device = new Device(System.getProperty("deviceId", "000000000000000"),
				System.getProperty("subscriberId", "460001234567890"), System.getProperty("line"))
				.recordScreens(new File("target/screens"));
		for (String contact : System.getProperty("contacts", "").split(",")) {
			if (contact.contains(":")) {
				device.phoneBook.add(contact.split(":")[0], contact.split(":")[1]);
			}
		}
		if (System.getProperty("account") != null) {
			device.signIn(System.getProperty("account"));
		}
		if (System.getProperty("imsiOld") != null) {
			device.app.getSharedPreferences("login_configs", 0).edit()
					.putString("imsiOld", System.getProperty("imsiOld")).commit();
		}
		long wait = Long.getLong("seconds", 10) * 1000;
		device.launch();
		device.waitFor(1000, () -> false);
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] words = step.trim().split(" ", 3);
			System.out.println("step: " + step.trim());
			switch (words[0]) {
			case "type":
				((TextView) device.view(words[1])).setText(words[2]);
				break;
			case "click":
				if (device.view(words[1]).isClickable() && device.view(words[1]).isEnabled()) {
					device.view(words[1]).performClick();
				} else {
					System.out.println("takes no click: " + words[1]);
				}
				break;
			case "menu":
				shadowOf(device.top()).clickMenuItem(device.id(words[1], "id"));
				break;
			case "back":
				if (device.dialog() != null) {
					device.dialog().onBackPressed();
				} else {
					device.top().onBackPressed();
				}
				break;
			case "sim":
				device.sim(words[1]);
				break;
			case "network":
				device.network(words[1].equals("on"));
				break;
			case "service":
				device.service(words[1]);
				break;
			case "wait":
				device.waitFor(wait, () -> device.top() != null
						&& device.top().getClass().getSimpleName().equals(words[1]));
				break;
			default:
				break;
			}
			device.waitFor(1000, () -> false);
		}
		device.waitFor(wait, () -> false);
		System.out.println("last screen: " + (device.top() == null ? "none" : device.top().getClass().getSimpleName()));
	}
}
