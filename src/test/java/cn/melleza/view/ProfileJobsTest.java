/*
 * Runs profile jobs on a signed-in Device: editing the own vCard, the orientation setting, a
 * contact's detail screen, the OAuth status link and ContactsCleaner. Results are read back from
 * outside the UI. Those readers are a second Peer loading the vCard, the login_configs
 * preferences, the chat_records and weiboAccess tables, and the contacts provider. Every helper is
 * static and takes the Device, because each test builds its own.
 */
package cn.melleza.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.host.Device;
import cn.melleza.host.OutsideApps;
import cn.melleza.host.Peer;
import cn.melleza.host.Start;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatDbHelper;
import unnamed.ContactsCleaner;
import unnamed.XmppConnectionProvider;

/** Own vCard, settings, contact details, Weibo link and the contacts cleaner, run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * signIn comes before launch, so the launch goes straight to the contact list. The wait allows
	 * up to 20 s.
	 */
	private static Device signedIn(String number) {
		Device device = new Device("000000000000000", "460001234567890", null);
		device.signIn(number);
		device.launch();
		device.waitFor(20000, () -> device.top() instanceof BuddyList);
		return device;
	}

	private static String text(Device device, String id) {
		return ((TextView) device.view(id)).getText().toString();
	}

	private static void click(Device device, String id) {
		device.view(id).performClick();
		device.settle();
	}

	/**
	 * Opens the row's input dialog, types the value and confirms. click settles after each tap, so
	 * the saved value is visible right after the call.
	 */
	private static void edit(Device device, String row, String value) {
		click(device, row);
		((TextView) device.view("info_dialog_input")).setText(value);
		click(device, "info_dialog_ok");
	}

	private static void button(Device device, int which) {
		((AlertDialog) device.dialog()).getButton(which).performClick();
		device.settle();
	}

	/**
	 * Joins the first two columns of each row with "|", so every query here must select at least
	 * two columns.
	 */
	private static List<String> rows(Device device, String sql, String... args) {
		List<String> rows = new ArrayList<>();
		SQLiteDatabase db = new ChatDbHelper(device.app).getReadableDatabase();
		try (Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + "|" + c.getString(1));
			}
		}
		db.close();
		return rows;
	}

	@Test
	public void ownVCardEditsAreSavedAndAFailedSaveRestores() throws Exception {
		String number = Peer.newNumber();
		Device device = signedIn(number);
		shadowOf(device.top()).clickMenuItem(R.id.personal_information_menu);
		device.settle();
		edit(device, "nickname_row", "Alice");
		edit(device, "note_row", "hello");
		click(device, "gender_row");
		// Gender chooser item 2, confirmed with the positive button. The reader later finds it as
		// the vCard's middle name.
		Start.item(device, 2);
		button(device, AlertDialog.BUTTON_POSITIVE);
		// camera, then the crop app; OK saves the cropped picture
		click(device, "change_avatar");
		Start.item(device, 0);
		OutsideApps.answer(device, true);
		OutsideApps.answer(device, true);
		button(device, AlertDialog.BUTTON_POSITIVE);
		// A separate account loads the vCard from the server, so the check sees what was saved
		// there, not the device's copy.
		Peer reader = new Peer(Peer.newNumber());
		VCard card = new VCard();
		card.load(reader.connection, number + "@chat.example");
		assertEquals("Alice", card.getNickName());
		assertEquals("hello", card.getField("NOTE"));
		assertEquals("女", card.getMiddleName());
		byte[] avatar = card.getAvatar();
		assertNotNull(avatar);
		// albums, then Cancel: the loaded avatar shows again and the saved one stays
		click(device, "avatar");
		Start.item(device, 1);
		OutsideApps.answer(device, true);
		button(device, AlertDialog.BUTTON_NEGATIVE);
		ImageView view = (ImageView) device.view("avatar");
		// After Cancel the view shows def_photo_big again, and the avatar bytes on the server are
		// the ones saved before.
		assertEquals(R.drawable.def_photo_big, shadowOf(view.getDrawable()).getCreatedFromResId());
		card.load(reader.connection, number + "@chat.example");
		assertArrayEquals(avatar, card.getAvatar());
		reader.close();
		// the connection drops: the nickname save fails and the old one shows again
		XmppConnectionProvider.getInstance().getConnection().disconnect();
		edit(device, "nickname_row", "Bob");
		assertEquals("Alice", text(device, "nickname"));
		assertEquals(device.app.getString(R.string.resetNickName), ShadowToast.getTextOfLatestToast());
		device.top().onBackPressed();
		device.settle();
		// Back on the contact list, the header's first child carries the own nickname.
		TextView header = (TextView) ((ViewGroup) device.view("text_header_title")).getChildAt(0);
		assertEquals("Alice", header.getText().toString());
	}

	/** The orientation saved in login_configs, and the one the contact list asks for on resume. */
	private static void assertMode(Device device, int saved, int requested) {
		// The default of -1 makes a missing key fail the check instead of matching a saved 0.
		assertEquals(saved, device.app.getSharedPreferences("login_configs", 0).getInt("screenOrientation", -1));
		assertEquals(requested, device.top().getRequestedOrientation());
	}

	@Test
	public void orientationIsSavedAndAppliedAndCancelKeepsIt() {
		Device device = signedIn(Peer.newNumber());
		Activity list = device.top();
		// The first visit goes through btn_operation, the later ones through the global_setting
		// menu. Landscape is saved as 2 and requests LANDSCAPE. Cancel keeps 2. Full is saved as 0
		// and requests SENSOR.
		Start.tap(device.view("btn_operation"));
		device.settle();
		click(device, "landscape");
		click(device, "saveButton");
		assertMode(device, 2, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		shadowOf(list).clickMenuItem(R.id.global_setting);
		device.settle();
		assertTrue(((RadioButton) device.view("landscape")).isChecked());
		click(device, "portrait");
		click(device, "cancelButton");
		assertMode(device, 2, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		shadowOf(list).clickMenuItem(R.id.global_setting);
		device.settle();
		click(device, "full");
		click(device, "saveButton");
		assertMode(device, 0, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Test
	public void contactDetailsShowTheContactsFieldsAndADefaultSex() throws Exception {
		String number = Peer.newNumber();
		Peer carl = new Peer(Peer.newNumber());
		VCard card = new VCard();
		card.setNickName("Carl");
		card.setMiddleName("男");
		card.setField("NOTE", "hi");
		// The vCard is saved before the roster entries are made, so the detail screen can load its
		// fields.
		card.save(carl.connection);
		carl.close();
		String plain = Peer.newNumber();
		// This account gets a password but no vCard, so its detail screen shows empty fields and
		// the default sex text.
		Peer.password(plain);
		Peer own = new Peer(number);
		own.connection.getRoster().createEntry(carl.jid, carl.number, null);
		own.connection.getRoster().createEntry(plain + "@chat.example", plain, null);
		own.close();
		Device device = signedIn(number);
		// Waits on the static PersonalInformation.loaded flag before opening any detail screen.
		device.waitFor(10000, () -> PersonalInformation.loaded);
		List<String> shown = new ArrayList<>();
		// The order of the two contacts under group 0 is not fixed, so each shown line is matched
		// with contains rather than by index.
		for (int child = 0; child < 2; child++) {
			Start.longPress(device, 0, child, "buddyListLongMoreDetail");
			device.settle();
			shown.add(text(device, "name") + "|" + text(device, "nickName") + "|" + text(device, "sex") + "|"
					+ text(device, "phone") + "|" + text(device, "signName"));
			device.top().onBackPressed();
			device.settle();
		}
		assertTrue(shown.toString(), shown.contains(carl.number + "|Carl|男|" + carl.number + "|hi"));
		assertTrue(shown.toString(), shown.contains(plain + "||保密|" + plain + "|"));
	}

	@Test
	public void weiboLinkPostsStatusesAndListsThem() {
		Device device = signedIn(Peer.newNumber());
		Intent oauth = new Intent().setClassName(device.app, OAuthActivity.class.getName());
		device.open(oauth);
		click(device, "oauth_authorize");
		OutsideApps.answer(device, true);
		List<String> accounts = rows(device, "SELECT weibo_name, user_id FROM weiboAccess");
		assertEquals(1, accounts.size());
		// The stored name|user_id becomes name:user_id, which must be the remote JID of the
		// Conversation the link opened.
		String remote = accounts.get(0).replace('|', ':');
		assertEquals(remote, Conversation.getRemoteJid((Conversation) device.top()));
		((TextView) device.view("composeText")).setText("first");
		click(device, "sendIMCommand");
		((TextView) device.view("composeText")).setText("second");
		click(device, "sendIMCommand");
		String posted = device.app.getString(R.string.oauth_succeed);
		// Ordered by id, each sent text is stored with sponsor 1 and is followed by the
		// oauth_succeed notice with sponsor 0.
		assertEquals(List.of("first|1", posted + "|0", "second|1", posted + "|0"), rows(device,
				"SELECT description, sponsor FROM chat_records WHERE fromJid = ? OR toJid = ? ORDER BY id", remote, remote));
		device.top().onBackPressed();
		device.settle();
		device.open(oauth);
		click(device, "oauth_timeline");
		device.waitFor(5000, () -> text(device, "oauth_logs").contains("second"));
		String logs = text(device, "oauth_logs");
		// The timeline lists the newest first, so "second" appears after position 0 and before
		// "first".
		assertTrue(logs, logs.indexOf("second") > 0 && logs.indexOf("first") > logs.indexOf("second"));
		// A refused sign-in: the exchange fails, no account is stored, the chat closes back to the link screen.
		click(device, "oauth_authorize");
		OutsideApps.answer(device, false);
		assertTrue(device.top() instanceof OAuthActivity);
		// The refused sign-in leaves the single account stored earlier.
		assertEquals(1, rows(device, "SELECT weibo_name, user_id FROM weiboAccess").size());
	}

	@Test
	public void contactsCleanerDeletesOnlyItsOwnName() {
		Device device = new Device("000000000000000", "460001234567890", null);
		// Only exact matches are removed, including the duplicate. A different case and a longer
		// name stay.
		for (String name : new String[] { "Corvex", "Alice", "Corvex", "Corvex Li", "corvex" }) {
			device.phoneBook.add(name, "13800000000");
		}
		ContactsCleaner.deleteAppContacts();
		List<String> left = new ArrayList<>();
		try (Cursor c = device.app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { "display_name" }, null, null, "_id")) {
			while (c.moveToNext()) {
				left.add(c.getString(0));
			}
		}
		assertEquals(List.of("Alice", "Corvex Li", "corvex"), left);
	}
}
