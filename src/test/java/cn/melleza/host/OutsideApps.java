package cn.melleza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;

/**
 * The phone's other apps that the app hands an intent to (the host's part): the camera, the
 * gallery and the crop app write a picture to the intent's EXTRA_OUTPUT and answer, or the gallery,
 * camera or sound recorder answer with a given file; the browser shows the Weibo sign-in page,
 * whose sign-in opens the page's callback address.
 */
public final class OutsideApps {

	private OutsideApps() {
	}

	/** Registers the media store, which Android asks to scan a capture intent's file:// output. */
	static void install() {
		Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
	}

	/**
	 * The media store: its scan of a file gives the file's address back; it holds an entry (name,
	 * path) for each file that the gallery or the sound recorder hands out, in the collection of
	 * its kind (images, video, audio).
	 */
	public static class MediaStoreScan extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT)");
			return true;
		}

		/** Makes an entry for the file and gives its address. */
		static Uri add(Device device, File file) {
			ContentValues row = new ContentValues();
			row.put("_display_name", file.getName());
			row.put("_data", file.getPath());
			String name = file.getName();
			String kind = name.matches(".*\\.(jpe?g|png)") ? "images"
					: name.matches(".*\\.(3gp|mp4)") ? "video" : "audio";
			return device.app.getContentResolver().insert(Uri.parse("content://media/external/" + kind + "/media"),
					row);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query("files", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null,
					null);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The outside app of the last intent the app sent out answers as its user chose: ok or cancel. */
	public static void answer(Device device, boolean ok) {
		Intent request = device.external.remove(device.external.size() - 1);
		Uri page = request.getData();
		if (page != null && "weibo.example".equals(page.getHost())) {
			// Signing in gives a verifier; refusing comes back without one.
			String verifier = ok ? "v" + page.getQueryParameter("oauth_token") : "";
			device.open(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("oauth_callback")
					+ "?oauth_verifier=" + verifier)).addCategory(Intent.CATEGORY_BROWSABLE));
			return;
		}
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (ok && output != null) {
			// A small square picture, its colour telling which app made it.
			Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			picture.eraseColor("com.android.camera.action.CROP".equals(request.getAction()) ? Color.GREEN
					: MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction()) ? Color.BLUE : Color.MAGENTA);
			try (FileOutputStream out = new FileOutputStream(output.getPath())) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(device.top()).receiveResult(request, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		device.settle();
	}

	/**
	 * The gallery, camera or sound recorder that the app last called answers with that file: the
	 * gallery and the recorder hand out a media store entry of their copy in the phone's storage; a
	 * camera writes it to EXTRA_OUTPUT and gives that address back for a video.
	 */
	public static void answer(Device device, File file) throws IOException {
		Intent request = device.external.remove(device.external.size() - 1);
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = null;
		if (output == null || MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(request.getAction())) {
			File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/" + file.getName());
			copy.getParentFile().mkdirs();
			Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			data = new Intent().setData(MediaStoreScan.add(device, copy));
		} else {
			Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			data = MediaStore.ACTION_VIDEO_CAPTURE.equals(request.getAction()) ? new Intent().setData(output) : null;
		}
		System.out.println("answer: " + data);
		shadowOf(device.top()).receiveResult(request, Activity.RESULT_OK, data);
		device.settle();
	}
}
