/*
 * Drives the chat screen the way a user would, under Robolectric. Each test calls openChat first.
 * openChat fills the shared device and peer fields, and every helper works through those two
 * fields. A test acts on views and then checks four things: what the Peer received, the
 * TransferItem rows in the list's adapter, the toasts and notifications, and the chat_records
 * table. Outgoing media goes through attach. attach opens the attach menu, picks a chooser entry
 * and has the outside app answer with a file that file or picture has just written.
 */
package cn.melleza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.host.Device;
import cn.melleza.host.OutsideApps;
import cn.melleza.host.Peer;
import cn.melleza.host.Start;
import cn.melleza.media.MyImageSwitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChatDbHelper;
import unnamed.MessageType;
import unnamed.TransferItem;
import unnamed.TransferState;

/** The chat jobs, from the contact list of a signed-in device, with another user on the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConversationJobsTest {

	/**
	 * boot replaces this field, so after a restart every helper reads the views of the new Device.
	 */
	private Device device;
	private Peer peer;
	private String me;

	/**
	 * JUnit runs this after each test, even one that failed. A test that throws before a Peer
	 * exists leaves peer null, which is why it is checked here.
	 */
	@After
	public void closePeer() {
		if (peer != null) {
			peer.close();
		}
	}

	/** Makes the two accounts contacts, signs the device in and opens the chat from its contact list. */
	private void openChat() throws Exception {
		// The own account is registered with a password before the peer befriends it. That way the
		// roster entry already exists when the device signs in.
		me = Peer.newNumber();
		Peer.password(me);
		peer = new Peer(Peer.newNumber());
		peer.befriend(me);
		// The restart in the notification test calls boot and reopenChat only, without signIn
		// again, so these two steps are kept apart from openChat.
		boot();
		device.signIn(me);
		reopenChat();
	}

	private void boot() {
		device = new Device("000000000000000", "460001234567890", null);
	}

	private void reopenChat() {
		device.launch();
		// Waits up to 15000 ms for the contact list. child(0, 0) then taps the first child of the
		// first group, which is expected to open the Conversation with the befriended peer.
		device.waitFor(15000, () -> device.top() instanceof BuddyList);
		device.child(0, 0);
		assertTrue(device.top() instanceof Conversation);
	}

	private void send(String text) {
		((EditText) device.view("composeText")).setText(text);
		device.view("sendIMCommand").performClick();
		// settle lets queued UI work run, so the new row and the cleared compose box can be
		// checked right after the click.
		device.settle();
	}

	private Adapter rows() {
		return device.list("list").getAdapter();
	}

	private TransferItem row(int n) {
		return (TransferItem) rows().getItem(n);
	}

	/**
	 * Returns the index of the first row of the given type, or -1 if there is none. Received files
	 * are looked up this way because no fixed arrival order is assumed.
	 */
	private int kind(MessageType type) {
		for (int i = 0; i < rows().getCount(); i++) {
			if (row(i).getMessageType() == type) {
				return i;
			}
		}
		return -1;
	}

	private String text(int id) {
		return device.app.getString(id);
	}

	/** Picks the chooser item of the attach button, and lets the outside app answer with the file. */
	private void attach(String button, int item, File file) throws Exception {
		device.view("attachbutton").performClick();
		device.view(button).performClick();
		device.settle();
		Start.item(device, item);
		OutsideApps.answer(device, file);
	}

	private static File file(String name, String content) throws Exception {
		// Every call makes its own temp folder, so the same file name used twice never overwrites
		// an earlier file.
		File file = new File(Files.createTempDirectory("media").toFile(), name);
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	private static File picture(String name, int width, int height) throws Exception {
		File file = new File(Files.createTempDirectory("media").toFile(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The file format follows the extension: a name ending in ".png" is written as PNG, and
		// any other name as JPEG at quality 90. So "logo.png" is a real PNG image, which is then
		// rejected by type.
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private void waitForUploads(int count) {
		// Polls up to 10 s for exactly count messages, then asserts. On a timeout the failure
		// shows the real count.
		device.waitFor(10000, () -> peer.received.size() == count);
		assertEquals(count, peer.received.size());
	}

	@Test
	public void textIsSentStoredShownAndClearedOnlyWithTextAndALogin() throws Exception {
		openChat();
		send("hello");
		send("second line");
		// Sending an empty box is a no-op, so the peer must end up with two bodies, not three.
		send("");
		device.waitFor(5000, () -> peer.received.size() == 2);
		assertEquals("hello", peer.received.get(0).getBody());
		assertEquals("second line", peer.received.get(1).getBody());
		assertEquals(2, rows().getCount());
		assertEquals("second line", row(1).getBody());
		assertEquals("", ((EditText) device.view("composeText")).getText().toString());

		// With the network off, the send is refused with the login_please toast. No row is added
		// and the typed text stays in the box.
		device.network(false);
		send("lost words");
		assertEquals(text(R.string.login_please), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows().getCount());
		assertEquals("lost words", ((EditText) device.view("composeText")).getText().toString());
		// A condition that is always false turns waitFor into a plain 1 s pause. Any late upload
		// would arrive during it and change the count.
		device.waitFor(1000, () -> false);
		assertEquals(2, peer.received.size());
	}

	@Test
	public void receivedMessagesShowRaiseTheCountAndNotifyAndStayAfterARestart() throws Exception {
		openChat();
		// started again, the message service still takes each message once
		device.service("MessageReceiverService");
		peer.send(me + "@chat.example", "hi device");
		peer.send(me + "@chat.example", "how are you");
		device.waitFor(5000, () -> rows().getCount() == 2);
		// A pause after the two rows appear, so a second delivery of either message would show up
		// as a third row.
		device.waitFor(1000, () -> false);
		assertEquals(2, rows().getCount());
		assertEquals("how are you", row(1).getBody());

		// Leaving for the contact list makes the next messages raise the unread badge and a
		// notification instead of landing in an open chat.
		device.top().onBackPressed();
		device.settle();
		// a sender who is not a contact first: the message after it is still taken
		Peer stranger = new Peer(Peer.newNumber());
		stranger.send(me + "@chat.example", "who is this");
		stranger.close();
		peer.send(me + "@chat.example", "are you there");
		NotificationManager notices = device.app.getSystemService(NotificationManager.class);
		// Waits for notification 0 whose text starts with the peer's number, so a notice for the
		// stranger's message does not end the wait.
		device.waitFor(15000, () -> shadowOf(notices).getNotification(0) != null && shadowOf(notices)
				.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(peer.number));
		device.waitFor(1000, () -> false);
		assertTrue(device.top() instanceof BuddyList);
		// The badge reads "1" because only "are you there" arrived from this contact while the
		// chat was closed.
		assertEquals("1", ((TextView) device.view("ContactUnReadTextView")).getText().toString());
		assertEquals(peer.number + ":are you there",
				shadowOf(notices).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// A new Device over the same account. The chat must reload 3 rows from storage: the 2
		// shown before, plus the 1 that arrived while away.
		boot();
		reopenChat();
		assertEquals(3, rows().getCount());
		assertEquals("are you there", row(2).getBody());
	}

	@Test
	public void aTextCanBeCopiedAndTextAndMediaDeleted() throws Exception {
		openChat();
		send("copy me");
		peer.sendFile(me + "@chat.example", file("memo.amr", "#!AMR\n1234"));
		device.waitFor(5000, () -> rows().getCount() == 2);

		// A long press opens the row menu. For a text row, item 0 copies the body to the
		// clipboard.
		device.hold("list", 0);
		Start.item(device, 0);
		assertEquals("copy me", device.app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0)
				.getText().toString());
		// a download that cannot be stored (a file where its folder goes) shows as failed
		Files.write(new File(Environment.getExternalStorageDirectory(), "acme").toPath(), new byte[0]);
		// Tapping the download button on the received sound. Because the folder cannot be created,
		// the row's status drops back to NONE and its button shows chat_file_media_error.
		device.row("list", 1, "button").performClick();
		String retry = text(R.string.chat_file_media_error);
		device.waitFor(5000, () -> retry.equals(((TextView) device.row("list", 1, "button")).getText().toString()));
		assertEquals(retry, ((TextView) device.row("list", 1, "button")).getText().toString());
		assertEquals(TransferState.NONE, row(1).getStatus());
		// On the media row, menu item 0 deletes it; on the text row, item 1 deletes it, since item
		// 0 there is copy. The row count goes 2 → 1 → 0, and the table must be empty too.
		device.hold("list", 1);
		Start.item(device, 0);
		assertEquals(1, rows().getCount());
		device.hold("list", 0);
		Start.item(device, 1);
		assertEquals(0, rows().getCount());
		assertEquals(text(R.string.info_message_deleted), ShadowToast.getTextOfLatestToast());
		try (Cursor stored = new ChatDbHelper(device.app).rawQuery("SELECT id FROM chat_records", null)) {
			assertEquals(0, stored.getCount());
		}
	}

	@Test
	public void mediaFromAlbumsCameraAndRecorderIsUploadedOnceWithProgressAndAFailedOneRetried() throws Exception {
		openChat();
		// item 0 and item 1 reach the chooser's two sources for each kind of media: picture, video
		// and sound. That gives six uploads in attach order.
		attach("cameraCommand", 0, picture("beach.jpg", 1000, 750));
		attach("cameraCommand", 1, picture("park.jpg", 640, 480));
		attach("videoCommand", 0, file("clip.3gp", "3gp clip"));
		attach("videoCommand", 1, file("take.3gp", "3gp take"));
		attach("voiceCommand", 0, file("memo.amr", "#!AMR\nmemo"));
		attach("voiceCommand", 1, file("voice.amr", "#!AMR\nvoice"));
		waitForUploads(6);
		String[] kinds = { ".jpg", ".jpg", ".3gp", ".3gp", ".amr", ".amr" };
		for (int i = 0; i < 6; i++) {
			// Uploads arrive in attach order. Each body ends with the extension of the file it
			// carried, and every row reports FINISH with nonzero progress.
			assertTrue(peer.received.get(i).getBody().endsWith(kinds[i]));
			assertEquals(TransferState.FINISH, row(i).getStatus());
			assertTrue(row(i).getProgress() > 0);
		}
		assertEquals(6, rows().getCount());
		try (Cursor stored = new ChatDbHelper(device.app).rawQuery("SELECT transfersState FROM chat_records", null)) {
			assertEquals(6, stored.getCount());
			while (stored.moveToNext()) {
				// The status column stores the ordinal of TransferState, so every stored row must
				// hold the FINISH ordinal.
				assertEquals(TransferState.FINISH.ordinal(), stored.getInt(0));
			}
		}

		device.network(false);
		// Attaching offline still adds a row, at index 6, but the upload is refused with
		// messaging_not_connected and the row's button offers chat_file_retry. Tapping it after
		// the network returns sends the file, making 7 uploads.
		attach("cameraCommand", 0, picture("late.jpg", 320, 240));
		assertEquals(text(R.string.messaging_not_connected), ShadowToast.getTextOfLatestToast());
		TextView retry = (TextView) device.row("list", 6, "button");
		assertEquals(text(R.string.chat_file_retry), retry.getText().toString());
		device.network(true);
		retry.performClick();
		waitForUploads(7);
		device.waitFor(2000, () -> row(6).getStatus() == TransferState.FINISH);
		assertEquals(TransferState.FINISH, row(6).getStatus());
	}

	@Test
	public void onlyJpgPictures3gpVideosAndAmrSoundsAreSent() throws Exception {
		openChat();
		// Each rejected file brings the toast for its kind: a PNG image, a ".jpg" that does not
		// decode, an mp4 and an mp3. None of them adds a row.
		attach("cameraCommand", 0, picture("logo.png", 60, 40));
		assertEquals(text(R.string.file_not_correct_albums), ShadowToast.getTextOfLatestToast());
		// a .jpg that is no picture
		attach("cameraCommand", 0, file("broken.jpg", "jpg"));
		assertEquals(text(R.string.file_not_correct_albums), ShadowToast.getTextOfLatestToast());
		attach("videoCommand", 0, file("movie.mp4", "mp4"));
		assertEquals(text(R.string.file_not_correct_3gp), ShadowToast.getTextOfLatestToast());
		attach("voiceCommand", 0, file("song.mp3", "mp3"));
		assertEquals(text(R.string.file_not_correct_amr), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().getCount());

		// the folder of the scaled copy is gone meanwhile: the send fails, shown as failed
		device.view("attachbutton").performClick();
		device.view("cameraCommand").performClick();
		device.settle();
		Start.item(device, 0);
		File folder = new File(Environment.getExternalStorageDirectory(), "winho");
		// The rename happens after the chooser item is picked but before the app answers. So the
		// send fails only when the scaled copy is written, and row 0 records "IO_ERR".
		new File(folder, "image").renameTo(new File(folder, "gone"));
		OutsideApps.answer(device, picture("sea.jpg", 60, 40));
		device.waitFor(5000, () -> row(0).getResult().equals("IO_ERR"));
		assertEquals(text(R.string.err_response), ShadowToast.getTextOfLatestToast());
		// a sound handed out under the media store's files address
		device.view("attachbutton").performClick();
		device.view("voiceCommand").performClick();
		device.settle();
		Start.item(device, 0);
		ContentValues entry = new ContentValues();
		entry.put("_display_name", "note.amr");
		entry.put("_data", file("note.amr", "#!AMR\nnote").getPath());
		// Answers the last pending external request by hand. The answer is a content URI of a new
		// media store files row whose _data points at the file. The upload body ending in note.amr
		// shows that the name is taken from that entry.
		shadowOf(device.top()).receiveResult(device.external.remove(device.external.size() - 1), Activity.RESULT_OK,
				new Intent().setData(device.app.getContentResolver().insert(Uri.parse("content://media/external/file"), entry)));
		waitForUploads(1);
		assertTrue(peer.received.get(0).getBody().endsWith("note.amr"));
	}

	@Test
	public void receivedMediaIsDownloadedThenShownInTheViewerOrHandedToAPlayer() throws Exception {
		openChat();
		File picture = picture("beach.jpg", 640, 480);
		peer.sendFile(me + "@chat.example", picture);
		peer.sendFile(me + "@chat.example", file("memo.amr", "#!AMR\nmemo"));
		peer.sendFile(me + "@chat.example", file("clip.3gp", "3gp clip"));
		device.waitFor(5000, () -> rows().getCount() == 3);
		// Rows are located by type, because the three received files may be listed in any order.
		int image = kind(MessageType.Image), sound = kind(MessageType.Sound), video = kind(MessageType.Video);
		// The image row already carries data before any download is tapped.
		assertTrue(row(image).getData().length > 0);
		for (int i = 0; i < 3; i++) {
			TextView download = (TextView) device.row("list", i, "button");
			assertEquals(text(R.string.chat_file_upload), download.getText().toString());
			download.performClick();
		}
		device.waitFor(5000, () -> row(0).getStatus() == TransferState.FINISH
				&& row(1).getStatus() == TransferState.FINISH && row(2).getStatus() == TransferState.FINISH);
		File stored = new File(row(image).getLocalPath());
		// The downloaded file must match the sent picture byte for byte, and the row's progress
		// must equal the stored length in bytes.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(stored.toPath())));
		assertEquals(stored.length(), row(image).getProgress());

		// The info line is built from this date text, and it must end with the weekday_sun label.
		row(image).setDate(" 2026 年 12 月 20 日 ");
		device.row("list", image, "button").performClick();
		device.settle();
		MyImageSwitcher viewer = (MyImageSwitcher) device.top();
		assertTrue(((TextView) device.view("info_text")).getText().toString().endsWith(text(R.string.weekday_sun)));
		assertEquals(text(R.string.file_path_label) + stored.getPath(), ((TextView) device.view("pathText")).getText());
		assertEquals(text(R.string.file_name_label) + "beach.jpg", ((TextView) device.view("raw_name_text")).getText());
		assertEquals(text(R.string.file_size_label) + "640*480", ((TextView) device.view("width_height_text")).getText());
		// Capacity is the length divided by 1000 with integer division, plus "K". For example,
		// 25500 bytes shows as "25K".
		assertEquals(text(R.string.file_capacity_label) + stored.length() / 1000 + "K",
				((TextView) device.view("size_kb_text")).getText());
		device.view("info").performClick();
		// 0 is View.VISIBLE, so the info button shows the panel.
		assertEquals(0, device.view("info_panel").getVisibility());
		device.view("share").performClick();
		// Share starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT. Its stream URI
		// path must be the stored file.
		Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(stored.getPath(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		viewer.onBackPressed();
		device.settle();

		device.row("list", sound, "button").performClick();
		device.settle();
		device.row("list", video, "button").performClick();
		device.settle();
		assertEquals("audio/*", device.external.get(0).getType());
		assertEquals("video/*", device.external.get(1).getType());
		// Once the local file is gone, tapping the sound again shows a toast naming the expected
		// sound folder under external storage.
		new File(row(sound).getLocalPath()).delete();
		device.row("list", sound, "button").performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(Environment.getExternalStorageDirectory() + "/acme/sound/"));
	}
}
