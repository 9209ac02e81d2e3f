/*
 * Runs BuddyList and the screens it opens against an XMPP server that Peer logs into, and checks
 * both the texts on screen and the roster the server stores. Each test takes fresh numbers from
 * Peer.newNumber and sets up peers, vCards and roster groups. It then signs in with start(), which
 * waits for BuddyList to be in front. shown() flattens the visible TextViews of the front window
 * into one string, which await() polls, and at() and hold() find list rows by the name they
 * display. roster() logs in afresh to read the server's copy, and some checks reach into Smack and
 * app fields by reflection.
 */
package cn.melleza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.host.Device;
import cn.melleza.host.Peer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Engine;
import unnamed.MessageProvider;
import unnamed.XmppConnectionProvider;

/** The contact list's jobs, run as a user would against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BuddyListJobsTest {

	/**
	 * Another user, logged in (the stand-in fails an upload of a number that never logged in), with
	 * a vCard if a nickname is given.
	 */
	private static Peer user(String nick, String note) throws Exception {
		Peer peer = new Peer(Peer.newNumber());
		if (nick != null) {
			VCard card = new VCard();
			card.setNickName(nick);
			card.setField("NOTE", note);
			// The card is saved over the peer's own connection, so it becomes that number's vCard.
			card.save(peer.connection);
		}
		return peer;
	}

	private static Device start(Device device, String own) {
		device.signIn(own);
		device.launch();
		// The wait allows up to twenty seconds for sign-in and loading to bring BuddyList in
		// front.
		device.waitFor(20000, () -> device.top() instanceof BuddyList);
		return device;
	}

	private static Device phone() {
		return new Device("000000000000000", "460001234567890", null);
	}

	/** The texts shown in the window in front, in order. */
	private static String shown(Device device) {
		// The main looper is idled for 100 ms first, so that UI work already posted is drawn
		// before the texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		StringBuilder texts = new StringBuilder();
		collect(device.front(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// Only shown, non-empty TextViews count, and each is followed by one space; this is why
		// the expected strings, such as "Work [0/1] ", end in a space.
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
			texts.append(((TextView) view).getText()).append(' ');
		}
		// The tree is walked depth first in child order, so the string follows the view order that
		// the regex checks in the tests depend on.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static void await(Device device, String text) {
		device.waitFor(15000, () -> shown(device).contains(text));
		// The whole shown text is the failure message, so a failed wait prints what was on screen.
		assertTrue(shown(device), shown(device).contains(text));
	}

	/** Group and child of the list row that shows that name. */
	private static int[] at(Device device, String name) {
		ExpandableListView list = device.top().findViewById(android.R.id.list);
		// The search walks every group and child of the adapter and builds each row afresh, so it
		// also finds rows in collapsed groups; the name must match exactly.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
				if (((TextView) row.findViewById(R.id.ContactNameTextView)).getText().toString().equals(name)) {
					return new int[] { g, c };
				}
			}
		}
		throw new AssertionError(name + " not listed: " + shown(device));
	}

	private static void hold(Device device, String name, String item) {
		int[] at = at(device, name);
		device.holdRow(at[0], at[1], item);
	}

	private static int drawable(View view) {
		// An ImageView's own drawable is used when it has one, and the background otherwise;
		// getCreatedFromResId gives the resource id that is compared with R.drawable values.
		return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
				? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	/** A tap on the view, which must take it. */
	private static void click(Device device, String id) {
		// performClick runs the listener even on a view that cannot be clicked, so clickability is
		// asserted first to match what a user could tap.
		assertTrue(id + " takes no click", device.view(id).isClickable());
		device.view(id).performClick();
		device.settle();
	}

	/** Whether the server's roster of the user comes to hold that "jid name [groups]" line. */
	private static boolean rosterHolds(Device device, String number, String line) {
		// Each poll logs in anew through roster(), so it reads what the server holds and not a
		// cached Roster.
		device.waitFor(5000, () -> roster(number).contains(line));
		return roster(number).contains(line);
	}

	/** The server's roster of the user, as "jid name [groups]" lines. */
	private static List<String> roster(String number) {
		Peer reader;
		try {
			reader = new Peer(number);
		} catch (XMPPException e) {
			// The exception is wrapped as an unchecked one because roster() is called inside
			// waitFor lambdas, which cannot throw checked exceptions.
			throw new IllegalStateException(e);
		}
		List<String> lines = new ArrayList<>();
		for (RosterEntry entry : reader.connection.getRoster().getEntries()) {
			List<String> groups = new ArrayList<>();
			for (RosterGroup group : entry.getGroups()) {
				groups.add(group.getName());
			}
			lines.add(entry.getUser() + " " + entry.getName() + " " + groups);
		}
		reader.close();
		return lines;
	}

	/** Where the mode indicator ends its slide, in pixels from the left. */
	private static float indicator(Device device) {
		Animation slide = device.view("tab_indictor").getAnimation();
		Transformation t = new Transformation();
		// The first call starts the animation at the current time, and the second, ten seconds
		// later, reaches the end of any slide shorter than that.
		slide.getTransformation(SystemClock.uptimeMillis(), t);
		slide.getTransformation(SystemClock.uptimeMillis() + 10000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		// The X translation of the final matrix is where the indicator comes to rest.
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void listShowsGroupsPresenceUnreadCountsTabsAndOwnNickname() throws Exception {
		String own = Peer.newNumber();
		Peer me = new Peer(own);
		Peer alice = user(null, null), bob = user(null, null), carol = user(null, null);
		for (Peer p : new Peer[] { alice, bob, carol }) {
			p.befriend(own);
		}
		me.close();
		me = new Peer(own);
		VCard card = new VCard();
		card.setNickName("Neo");
		card.save(me.connection);
		// Carol goes alone into the Work group; closing her below makes that header read [0/1],
		// while Alice and Bob stay online for [2/2].
		me.connection.getRoster().createGroup("Work").addEntry(me.connection.getRoster().getEntry(carol.jid));
		me.close();
		carol.close();
		Device device = start(phone(), own);
		String ungrouped = device.app.getString(R.string.ungrouped);
		// the first group is open, the second closed; online contacts first
		await(device, ungrouped + " [2/2] ");
		// The expected text is the nickname, then the open ungrouped header with Alice and Bob in
		// either order, then the closed Work header with no rows beneath it.
		assertTrue(shown(device), shown(device).matches("Neo " + ungrouped
				+ " \\[2/2\\] (" + alice.number + " " + bob.number + "|" + bob.number + " " + alice.number + ") Work \\[0/1\\] "));
		int[] b = at(device, bob.number);
		// An online contact's state icon is button_borders_17, and it turns to button_borders_18
		// once Bob logs out.
		assertEquals(R.drawable.button_borders_17, drawable(device.listRow(b[0], b[1]).findViewById(R.id.onlineState)));
		bob.close();
		// Once Bob is offline, Alice is listed before him because online contacts come first.
		await(device, ungrouped + " [1/2] " + alice.number + " " + bob.number);
		b = at(device, bob.number);
		assertEquals(R.drawable.button_borders_18, drawable(device.listRow(b[0], b[1]).findViewById(R.id.onlineState)));
		// a message from Alice counts beside her
		alice.send(own + "@chat.example", "hi");
		// The "1" between the two numbers is Alice's unread count.
		await(device, alice.number + " 1 " + bob.number);
		alice.close();
		// the tabs change their icons; the back key goes home and leaves the list open
		TabHost tabs = (TabHost) device.view("buddylist_tabhost");
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		// The tab that was tapped shows its selected icon (tab_left_2) while the middle tab keeps
		// tab_middle_trends.
		assertEquals(R.drawable.tab_left_2, drawable(tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.icon)));
		assertEquals(R.drawable.tab_middle_trends, drawable(tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.icon)));
		tabs.getTabWidget().getChildTabViewAt(2).performClick();
		assertEquals(R.drawable.tab_right_2, drawable(tabs.getTabWidget().getChildAt(2).findViewById(android.R.id.icon)));
		device.pressBack();
		// The back key must launch an intent with CATEGORY_HOME, recorded in device.external,
		// without finishing the list.
		assertTrue(device.external.get(device.external.size() - 1).hasCategory(Intent.CATEGORY_HOME));
		assertFalse(device.top().isFinishing());
	}

	@Test
	public void chatsOpenedAreRecentContactsThatCanBeDeletedAndFetchedAway() throws Exception {
		String own = Peer.newNumber();
		new Peer(own).close();
		Peer alice = user(null, null), bob = user(null, null);
		alice.befriend(own);
		bob.befriend(own);
		alice.close();
		bob.close();
		Device device = start(phone(), own);
		List<String> opened = new ArrayList<>();
		for (int child = 0; child < 2; child++) {
			device.child(0, child);
			assertTrue(device.top() instanceof Conversation);
			// Each name is prepended, so opened ends up with the latest chat first, which is the
			// order the recent list is expected to show.
			opened.add(0, device.top().getIntent().getStringExtra("name"));
			device.pressBack();
			device.waitFor(5000, () -> device.top() instanceof BuddyList);
		}
		String recent = device.app.getString(R.string.DM9);
		click(device, "btn_tabindictor_line");
		// The peers have closed, so both recent contacts count as offline: [0/2].
		await(device, recent + " [0/2] " + opened.get(0) + " " + opened.get(1));
		assertEquals(0, indicator(device), 0);
		// This deletes the top recent row, the chat opened last, which leaves only opened.get(1).
		device.holdRow(0, 0, "delete_contact");
		await(device, recent + " [0/1] " + opened.get(1));
		shadowOf(device.top()).clickMenuItem(R.id.fetch_phone_contacts);
		device.settle();
		// After fetching phone contacts the recent list is empty, while the tree mode below still
		// lists both contacts.
		await(device, recent + " [0/0]");
		click(device, "btn_buddylist_tree_mode");
		await(device, device.app.getString(R.string.ungrouped) + " [0/2]");
		assertTrue(indicator(device) > 0);
	}

	@Test
	public void listsReopenedFromAChatEndWithTheirOwnReceiverAndListeners() throws Exception {
		String own = Peer.newNumber();
		new Peer(own).close();
		user(null, null).befriend(own);
		Device device = start(phone(), own);
		// Going back from a chat brings up a new BuddyList instance, so both the first and the
		// second must let go of what they registered once finished.
		BuddyList first = (BuddyList) device.top();
		device.child(0, 0);
		device.pressBack();
		BuddyList second = (BuddyList) device.top();
		assertTrue(second != first);
		first.finish();
		second.finish();
		device.settle();
		XMPPConnection connection = XmppConnectionProvider.getInstance().getConnection();
		for (BuddyList list : new BuddyList[] { first, second }) {
			assertFalse(MessageProvider.getInstance().listeners.contains(list));
			assertFalse(held(connection.getRoster(), Roster.class, "rosterListeners", list));
			assertFalse(held(connection, Connection.class, "recvListeners", list));
		}
	}

	/** Whether that listener field of the Smack object holds the listener. */
	private static boolean held(Object owner, Class<?> type, String field, Object listener) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		Object held = f.get(owner);
		// Smack keeps some listeners as map keys and others in lists, so both shapes are checked.
		return held instanceof Map ? ((Map<?, ?>) held).containsKey(listener) : ((List<?>) held).contains(listener);
	}

	@Test
	public void refreshUploadsThePhoneBookAndListsTheRegisteredNumbers() throws Exception {
		String own = Peer.newNumber();
		Peer alice = user("Ally", "likes tea"), bob = user(null, null), carol = user(null, null);
		Device device = phone();
		String unregistered = Peer.newNumber();
		// The numbers take the forms +86 prefix, 86 prefix and bare; Dave's number never logged in
		// and Eve's is short, so the expected outcome is three registered contacts, [3/3].
		String[][] book = { { "Alice", "+86" + alice.number }, { "Bob", "86" + bob.number },
				{ "Carol", carol.number }, { "Dave", unregistered }, { "Eve", "5551234" } };
		for (String[] entry : book) {
			device.phoneBook.add(entry[0], entry[1]);
		}
		start(device, own);
		shadowOf(device.top()).clickMenuItem(R.id.buddyListRefresh);
		device.settle();
		// A ProgressDialog is up while the upload runs, and it must be gone by the assertNull
		// below.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		String ungrouped = device.app.getString(R.string.ungrouped);
		await(device, ungrouped + " [3/3]");
		// This taps the ungrouped header so that its rows are shown, and Alice's row then carries
		// her vCard note.
		device.tapGroup(0);
		await(device, alice.number + " likes tea");
		assertNull(device.dialog());
		assertFalse(shown(device).contains(unregistered));
		List<String> roster = roster(own);
		// The server's roster must hold exactly the three registered contacts.
		assertEquals(roster.toString(), 3, roster.size());
		// at the next start, the number-named contacts get their phone-book names, on the server too
		device = phone();
		for (String[] entry : book) {
			device.phoneBook.add(entry[0], entry[1]);
		}
		start(device, own);
		await(device, "Alice likes tea");
		await(device, "Bob");
		await(device, "Carol");
		assertTrue(rosterHolds(device, own, alice.jid + " Alice []"));
	}

	@Test
	public void refreshWithoutContactsErrorAnswerOrUserEndsInItsMessage() throws Exception {
		Device device = start(phone(), Peer.newNumber());
		BuddyList list = (BuddyList) device.top();
		// no phone contacts: the progress closes, nothing is sent
		shadowOf(list).clickMenuItem(R.id.buddyListRefresh);
		// With an empty phone book, the progress dialog must close within three seconds without
		// any other dialog taking its place.
		device.waitFor(3000, () -> device.dialog() == null);
		assertNull(device.dialog());
		// the connection has no user: the logout question
		device.phoneBook.add("Zed", Peer.newNumber());
		// Dropping the connection means the next refresh finds no user, which brings up the logout
		// question; cancel keeps the list open.
		XmppConnectionProvider.getInstance().getConnection().disconnect();
		shadowOf(list).clickMenuItem(R.id.buddyListRefresh);
		device.waitFor(3000, () -> shown(device).contains(device.app.getString(R.string.logout)));
		assertTrue(shown(device).contains(device.app.getString(R.string.logout)));
		click(device, "button_cancel");
		assertFalse(list.isFinishing());
		// the phonebook service answers an error
		IQ error = new IQ() {
			@Override
			public String getChildElementXML() {
				return null;
			}
		};
		// a result without a sender, as the server's own answers come, is none of the list's
		error.setType(IQ.Type.RESULT);
		list.processPacket(error);
		// Only an ERROR answer from a sender is expected to bring up the no_service message.
		error.setType(IQ.Type.ERROR);
		error.setFrom("upload.service.example");
		list.processPacket(error);
		device.settle();
		assertTrue(shown(device).contains(device.app.getString(R.string.no_service)));
	}

	@Test
	public void contactMenuRegroupsAddsToPhoneBookAndShowsDetails() throws Exception {
		String own = Peer.newNumber();
		new Peer(own).close();
		Peer alice = user("Ally", "likes tea"), bob = user(null, null), dan = user(null, null);
		for (Peer p : new Peer[] { alice, bob, dan }) {
			p.befriend(own);
			p.close();
		}
		Device device = phone();
		device.phoneBook.add("Alice", alice.number);
		device.phoneBook.add("Bob", bob.number);
		start(device, own);
		await(device, "Alice");
		await(device, "Bob");
		// a new group for Alice: an empty name is refused, then it is saved on the server
		hold(device, "Alice", "buddyListLongPressSetNickname");
		// OK with the name left empty gives the group_naming_unfill_tip toast and keeps the dialog
		// open, so editText can still be found below.
		click(device, "ok");
		assertEquals(device.app.getString(R.string.group_naming_unfill_tip), ShadowToast.getTextOfLatestToast());
		((TextView) device.view("editText")).setText("Friends");
		click(device, "ok");
		await(device, "Friends [0/1] ");
		// Alice's roster entry on the server takes her phone-book name and the new group.
		assertTrue(rosterHolds(device, own, alice.jid + " Alice [Friends]"));
		// Bob moves there: no choice is refused
		hold(device, "Bob", "buddyListLongPressMoveTo");
		click(device, "ok");
		assertEquals(device.app.getString(R.string.group_chooser_navigate_tip), ShadowToast.getTextOfLatestToast());
		// This taps the Friends option in the group chooser, after an OK with no choice gave the
		// navigate tip.
		device.tapText("Friends");
		click(device, "ok");
		await(device, "Friends [0/2] ");
		assertTrue(rosterHolds(device, own, bob.jid + " Bob [Friends]"));
		// the server refuses a group name that long: Alice goes back to Friends
		device.tapGroup(at(device, "Alice")[0]);
		hold(device, "Alice", "buddyListLongPressSetNickname");
		// A name of 5000 'g' characters, built by replacing the NULs of a new char array.
		String tooLong = new String(new char[5000]).replace('\0', 'g');
		((TextView) device.view("editText")).setText(tooLong);
		assertTrue(device.view("ok").isClickable());
		device.view("ok").performClick();
		// the rollback changes the list on its own thread: let it end before the list is drawn again
		for (int i = 0; i < 100 && Engine.getInstance().getContactList().findByName(tooLong) != null; i++) {
			Thread.sleep(50);
		}
		device.settle();
		assertEquals(device.app.getString(R.string.group_change_failed), ShadowToast.getTextOfLatestToast());
		await(device, "Friends [0/2] ");
		// Any run of g's on screen would mean part of the refused name was still drawn.
		assertFalse(shown(device).contains("gggg"));
		// only a contact named by its number can go to the phone book; the contacts app saves it
		View row = device.listRow(at(device, "Alice")[0], at(device, "Alice")[1]);
		// The context menu is opened directly instead of through hold(), because this check reads
		// every item rather than picking one.
		row.getParent().showContextMenuForChild(row);
		device.settle();
		ListView menu = ((AlertDialog) device.dialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			// Alice is shown by her phone-book name, so her menu must lack add_contact_to_phone;
			// Dan, shown by number, has it.
			assertTrue(((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() != R.id.add_contact_to_phone);
		}
		device.dialog().dismiss();
		hold(device, dan.number, "add_contact_to_phone");
		Intent insert = device.external.get(device.external.size() - 1);
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		device.phoneBook.add("Dan", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// Pausing and resuming stand for the return from the contacts app, after which Dan's
		// phone-book name must show.
		device.topController().pause().resume();
		await(device, "Dan");
		// more detail
		hold(device, "Alice", "buddyListLongMoreDetail");
		assertTrue(device.top() instanceof BuddyInfo);
		// The detail screen shows the phone-book name and the nickname, and separately the number
		// and the vCard note.
		assertTrue(shown(device), shown(device).contains("Alice Ally "));
		assertTrue(shown(device).contains(alice.number + " likes tea"));
	}

	@Test
	public void optionsMenuOpensProfileSettingsAboutAndContactsUpdate() throws Exception {
		Device device = start(phone(), Peer.newNumber());
		shadowOf(device.top()).clickMenuItem(R.id.personal_information_menu);
		device.settle();
		assertTrue(device.top() instanceof PersonalInformation);
		device.pressBack();
		shadowOf(device.top()).clickMenuItem(R.id.global_setting);
		device.settle();
		assertTrue(device.top() instanceof Operation);
		device.pressBack();
		// The back key from Operation must bring BuddyList back in front.
		assertTrue(device.top() instanceof BuddyList);
		shadowOf(device.top()).clickMenuItem(R.id.about);
		device.settle();
		assertTrue(shown(device).contains(device.app.getString(R.string.aboutName)));
		// The about dialog's next_step_btn must close it.
		click(device, "next_step_btn");
		assertNull(device.dialog());
		shadowOf(device.top()).clickMenuItem(R.id.phone_contacts_update);
		device.settle();
		assertTrue(shown(device).contains(device.app.getString(R.string.phone_contacts_update_tip)));
		((AlertDialog) device.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.settle();
		assertNull(device.dialog());
	}
}
