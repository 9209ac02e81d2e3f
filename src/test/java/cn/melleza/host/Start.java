package cn.melleza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.XmppConnectionProvider;

/**
 * README's start: runs the app from the manifest's launcher intent on a Robolectric device, prints
 * the name of each screen it reaches and saves a PNG of it under target/screens. Not a test: the
 * build's test run leaves it out, `-Dtest=Start` runs it. Optional input, as a user would give it:
 * -Dsteps="type ID TEXT; click ID; menu ID; back; wait SCREEN; sim ID; network on|off; service NAME; boot"
 * (boot: the phone has booted, BOOT_COMPLETED reaches the app's receivers; ID: a view or menu item's id name; a click on a view that takes none does nothing; back is the
 * back key, for the dialog in front first), -Dcontacts="name:number,..." for the phone book, -DdeviceId /
 * -DsubscriberId / -Dline for the phone (fifteen zeros as device id: an emulator), -Daccount=NUMBER
 * for an account saved as Register saves it, with -DimsiOld=ID if saved with another SIM,
 * -Droster="user:contact,..." for contacts that a user's roster holds on the server already. More
 * steps: open SCREEN (an explicit intent, as `adb shell am start -n`), item N / button N (a list
 * item / button 1 positive, 2 negative of the dialog in front), longpress GROUP CHILD ID (the list
 * row's context menu item), answer ok|cancel (the outside app the app last called: camera, gallery,
 * crop, browser; or answer PATH: the gallery, camera or sound recorder gives that file), offline (the
 * connection to the server drops), show (prints the screen, its requested orientation and the
 * latest toast, and saves the window in front as shown-N.png). Lists: pick LIST N, child G C, hold LIST N (a long
 * press, then item N of its menu), row LIST N ID (a view in row N), touch ID. Another user: peer
 * NUMBER (logs in and makes the two contacts), say TEXT, peerfile PATH. open and service also take
 * PACKAGE.NAME under the app's package, stop PACKAGE.NAME stops a service; restart (the app's
 * process starts again); rm PATH, mkdir PATH, ls PATH in the external storage. The contact list:
 * group G (taps group G of the expandable list), longpress picks from the row's real context menu,
 * choose TEXT (taps the view showing TEXT, a radio button say), tab ID N (taps tab N of that
 * TabHost), insert NAME (the contacts app asked to insert a number saves it under NAME and returns),
 * iq FROM TYPE (an IQ answer of that type and sender reaches the screen in front, a packet listener:
 * the stand-in answers the app's phonebook requests with results only), user NUMBER ACTION (another
 * registered user, or the own number as the user's other phone: on, off, away, say TEXT, card NICK
 * NOTE (vCard), befriend NUMBER (its phone book holds it), roster (prints its roster on the server)).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Device device = boot();
		for (String pair : System.getProperty("roster", "").split(",")) {
			if (pair.contains(":")) {
				String contact = pair.split(":")[1];
				Peer.password(contact);
				Peer user = new Peer(pair.split(":")[0]);
				user.connection.getRoster().createEntry(contact + "@chat.example", contact, null);
				user.close();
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
		int shown = 0;
		Peer peer = null;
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
				tap(device.view(words[1]));
				break;
			case "open":
				device.open(new Intent().setClassName(device.app,
						"cn.melleza." + (words[1].contains(".") ? "" : "view.") + words[1]));
				break;
			case "item":
				item(device, Integer.parseInt(words[1]));
				break;
			case "button":
				((AlertDialog) device.dialog()).getButton(-Integer.parseInt(words[1])).performClick();
				break;
			case "longpress":
				String[] at = words[2].split(" ");
				longPress(device, Integer.parseInt(words[1]), Integer.parseInt(at[0]), at[1]);
				break;
			case "answer":
				if (words[1].equals("ok") || words[1].equals("cancel")) {
					OutsideApps.answer(device, words[1].equals("ok"));
				} else {
					OutsideApps.answer(device, new File(words[1]));
				}
				break;
			case "group":
				device.tapGroup(Integer.parseInt(words[1]));
				break;
			case "choose":
				device.tapText(step.trim().substring(7));
				break;
			case "tab":
				((TabHost) device.view(words[1])).getTabWidget().getChildTabViewAt(Integer.parseInt(words[2]))
						.performClick();
				break;
			case "insert":
				Intent insert = device.external.get(device.external.size() - 1);
				device.phoneBook.add(words[1], insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
				device.topController().pause().resume();
				break;
			case "iq":
				IQ answer = new IQ() {
					@Override
					public String getChildElementXML() {
						return null;
					}
				};
				answer.setFrom(words[1]);
				answer.setType(IQ.Type.fromString(words[2]));
				((PacketListener) device.top()).processPacket(answer);
				break;
			case "user":
				user(device, words[1], words[2]);
				break;
			case "pick":
				device.pick(words[1], Integer.parseInt(words[2]));
				break;
			case "child":
				device.child(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
				break;
			case "hold":
				device.hold(words[1], Integer.parseInt(words[2]));
				break;
			case "row":
				String[] in = words[2].split(" ");
				tap(device.row(words[1], Integer.parseInt(in[0]), in[1]));
				break;
			case "touch":
				device.view(words[1]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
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
			case "stop":
				device.stopService(device.app.getPackageName() + "." + words[1]);
				break;
			case "restart":
				device = boot();
				device.launch();
				break;
			case "rm":
				new File(Environment.getExternalStorageDirectory(), words[1]).delete();
				break;
			case "mkdir":
				new File(Environment.getExternalStorageDirectory(), words[1]).mkdirs();
				break;
			case "ls":
				System.out.println(Arrays.toString(new File(Environment.getExternalStorageDirectory(), words[1]).list()));
				break;
			case "offline":
				XmppConnectionProvider.getInstance().getConnection().disconnect();
				break;
			case "show":
				System.out.println("shown: " + device.top().getClass().getSimpleName() + ", requested orientation "
						+ device.top().getRequestedOrientation() + ", latest toast " + ShadowToast.getTextOfLatestToast());
				device.save(device.front(), "shown-" + (++shown) + ".png");
				break;
			case "menu":
				shadowOf(device.top()).clickMenuItem(device.id(words[1], "id"));
				break;
			case "back":
				device.pressBack();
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
			case "boot":
				device.bootCompleted();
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

	/** A touch on a view lands on its topmost child that takes clicks, as on a screen. */
	public static void tap(View view) {
		if (!view.hasOnClickListeners() && view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				if (group.getChildAt(i).hasOnClickListeners()) {
					group.getChildAt(i).performClick();
					return;
				}
			}
		}
		if (view.isClickable() && view.isEnabled()) {
			view.performClick();
		} else {
			System.out.println("takes no click: " + view);
		}
	}

	/** A click on the item at that position of the list in the dialog in front. */
	public static void item(Device device, int position) {
		ListView list = ((AlertDialog) device.dialog()).getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		device.settle();
	}

	/** A long press on the list's row (group, child), then the context menu item with that id. */
	public static void longPress(Device device, int group, int child, String itemId) {
		device.holdRow(group, child, itemId);
	}

	private static final Map<String, Peer> USERS = new HashMap<>();

	/** Another user's actions (see the class comment). */
	private static void user(Device device, String number, String action) throws XMPPException {
		String[] words = action.split(" ", 3);
		switch (words[0]) {
		case "on":
			USERS.put(number, new Peer(number));
			break;
		case "off":
			USERS.remove(number).close();
			break;
		case "away":
			USERS.get(number).connection.sendPacket(new Presence(Presence.Type.available, null, 0, Presence.Mode.away));
			break;
		case "say":
			USERS.get(number).send(own(device) + "@chat.example", action.substring(4));
			break;
		case "card":
			VCard card = new VCard();
			card.setNickName(words[1]);
			card.setField("NOTE", words.length > 2 ? words[2] : "");
			card.save(USERS.get(number).connection);
			break;
		case "befriend":
			USERS.get(number).befriend(words[1]);
			break;
		case "roster":
			Peer reader = new Peer(number);
			for (RosterEntry entry : reader.connection.getRoster().getEntries()) {
				List<String> groups = new ArrayList<>();
				entry.getGroups().forEach(group -> groups.add(group.getName()));
				System.out.println("roster of " + number + ": " + entry.getUser() + " " + entry.getName() + " " + groups);
			}
			reader.close();
			break;
		default:
			break;
		}
	}
}
