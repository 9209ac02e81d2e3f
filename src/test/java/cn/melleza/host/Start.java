package cn.melleza.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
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
 * -Dsteps="type ID TEXT; click ID; touch ID; menu ID; back; wait SCREEN" (ID: a view or menu item's
 * id name); lists: "pick LIST N; child G C; hold LIST N; row LIST N ID; item N" (tap item N, child
 * C of group G, long-press row N, tap view ID in row N, tap item N of the dialog's list); another
 * user: "peer NUMBER" (logs in and makes the two contacts), "say TEXT", "peerfile PATH"; the outside
 * app asked for a result answers: "answer PATH"; "open CLASS", "service CLASS", "stop CLASS" (an
 * app activity or service by class name); "offline", "online"; "restart" (the app's process starts
 * again); "rm PATH", "mkdir PATH", "ls PATH" (in the external storage); "shot" (save the screen).
 * -Dcontacts="name:number,..." for the phone book, -DdeviceId / -DsubscriberId / -Dline for the phone
 * (fifteen zeros as device id: an emulator).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Device device = boot();
		long wait = Long.getLong("seconds", 10) * 1000;
		Peer peer = null;
		int shots = 0;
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
				device.view(words[1]).performClick();
				break;
			case "menu":
				shadowOf(device.top()).clickMenuItem(device.id(words[1], "id"));
				break;
			case "back":
				device.top().onBackPressed();
				break;
			case "pick":
				device.pick(words[1], Integer.parseInt(words[2]));
				break;
			case "hold":
				device.hold(words[1], Integer.parseInt(words[2]));
				break;
			case "row":
				String[] at = words[2].split(" ");
				device.row(words[1], Integer.parseInt(at[0]), at[1]).performClick();
				break;
			case "child":
				device.child(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "item":
				device.item(Integer.parseInt(words[1]));
				break;
			case "peer":
				peer = new Peer(words[1]);
				peer.befriend(own(device));
				break;
			case "say":
				peer.send(own(device) + "@chat.example", step.trim().substring(4));
				break;
			case "peerfile":
				peer.sendFile(own(device) + "@chat.example", new File(words[1]));
				break;
			case "answer":
				device.answer(new File(words[1]));
				break;
			case "open":
				device.open(new Intent().setClassName(device.app, words[1]));
				break;
			case "service":
				device.app.startService(new Intent().setClassName(device.app, words[1]));
				break;
			case "stop":
				device.stopService(words[1]);
				break;
			case "offline":
			case "online":
				device.network(words[0].equals("online"));
				break;
			case "restart":
				device = boot();
				device.launch();
				break;
			case "touch":
				device.view(words[1]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
				break;
			case "rm":
				new File(android.os.Environment.getExternalStorageDirectory(), words[1]).delete();
				break;
			case "mkdir":
				new File(android.os.Environment.getExternalStorageDirectory(), words[1]).mkdirs();
				break;
			case "ls":
				System.out.println(java.util.Arrays.toString(
						new File(android.os.Environment.getExternalStorageDirectory(), words[1]).list()));
				break;
			case "shot":
				device.save(device.top().getWindow().getDecorView(), String.format("shot%02d-%s.png", ++shots,
						device.top().getClass().getSimpleName()));
				break;
			case "wait":
				Device now = device;
				device.waitFor(wait, () -> now.top() != null
						&& now.top().getClass().getSimpleName().equals(words[1]));
				break;
			default:
				break;
			}
			device.waitFor(1000, () -> false);
		}
		device.waitFor(wait, () -> false);
		System.out.println("last screen: " + (device.top() == null ? "none" : device.top().getClass().getSimpleName()));
	}

	/** A phone booted with the app's process state new; the app's files and databases stay. */
	private static Device boot() {
		Device device = new Device(System.getProperty("deviceId", "000000000000000"),
				System.getProperty("subscriberId", "460001234567890"), System.getProperty("line"))
				.recordScreens(new File("target/screens"));
		for (String contact : System.getProperty("contacts", "").split(",")) {
			if (contact.contains(":")) {
				device.phoneBook.add(contact.split(":")[0], contact.split(":")[1]);
			}
		}
		return device;
	}

	/** The number of the device's own account. */
	private static String own(Device device) {
		return device.app.getSharedPreferences("login_configs", 0).getString("user", "");
	}
}
