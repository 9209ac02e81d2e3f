/*
 * Drives the photo grid, the picture viewer and the recorder service on a Robolectric device whose
 * external storage the tests fill or read directly. The grid test writes two JPEGs, a folder and a
 * text file, opens MyPhotoGrid and waits until its adapter lists three items with thumbnails. It
 * then walks into the folder and back, picks a picture and checks the result intent. The recorder
 * test reads the service's private recorder through reflection and follows its ShadowMediaRecorder
 * state through a second start and a stop.
 */
package cn.melleza.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Adapter;

import cn.melleza.host.Device;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaRecorder;

import unnamed.ImageItem;

/** The photo grid and the recorder service, on the device's external storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobsTest {

	@Test
	public void photoGridListsImagesAndFoldersWithThumbnailsAndHandsThePickBack() throws Exception {
		Device device = new Device("000000000000000", "460001234567890", null);
		File dir = new File(Environment.getExternalStorageDirectory(), "winho/image");
		new File(dir, "trip").mkdirs();
		// The names are written in reverse, so the a, b order asserted below does not just mirror
		// the order of creation.
		for (String name : new String[] { "b.jpg", "a.jpg" }) {
			// A 640x480 picture is 4:3, which thumbnail() tells apart from the square
			// placeholders.
			Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// This file is not an image, so the expected count of three (two pictures and the folder)
		// needs the grid to leave it out.
		new File(dir, "notes.txt").createNewFile();
		MyPhotoGrid grid = (MyPhotoGrid) device.open(new Intent(device.app, MyPhotoGrid.class));
		Adapter items = device.list("gridview").getAdapter();
		// Waiting on the count alone would not cover the thumbnail check below, so the wait also
		// needs item 1 to hold a real thumbnail.
		device.waitFor(5000, () -> items.getCount() == 3 && thumbnail((ImageItem) items.getItem(1)));
		String[] names = { "a.jpg", "b.jpg", "trip" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((ImageItem) items.getItem(i)).getName());
			// Items 0 and 1 are pictures and must pass the 4:3 check; the folder at index 2 must
			// fail it.
			assertEquals(i < 2, thumbnail((ImageItem) items.getItem(i)));
		}

		// a folder opens in the grid; its up entry leads back
		device.pick("gridview", 2);
		// The trip folder is empty, so its listing holds only the up entry and the grid must stay
		// open.
		device.waitFor(5000, () -> items.getCount() == 1);
		assertFalse(grid.isFinishing());
		assertEquals(ImageItem.ROOT_NAME, ((ImageItem) items.getItem(0)).getName());
		device.pick("gridview", 0);
		device.waitFor(5000, () -> items.getCount() == 3);
		// After returning to the root, index 1 is b.jpg, a file, so this pick finishes the grid
		// with that path and position 1.
		device.pick("gridview", 1);
		assertTrue(grid.isFinishing());
		assertEquals(new File(dir, "b.jpg").getPath(), shadowOf(grid).getResultIntent().getStringExtra("photo_uri"));
		assertEquals(1, shadowOf(grid).getResultIntent().getIntExtra("photo_position", -1));
	}

	@Test
	public void viewerOfAMissingPictureCloses() {
		Device device = new Device("000000000000000", "460001234567890", null);
		// The path names a file that is never created, so the viewer must be finishing right after
		// it opens.
		assertTrue(device.open(new Intent(device.app, MyImageSwitcher.class).putExtra("file_path",
				new File(Environment.getExternalStorageDirectory(), "winho/image/gone.jpg").getPath())).isFinishing());
	}

	/** A picture's own thumbnail: scaled down, 4:3 as the pictures here (the placeholders are square). */
	private static boolean thumbnail(ImageItem item) {
		Bitmap bitmap = item.getBitmap();
		// For example, a 160x120 thumbnail passes because 160 < 640 and 160*3 == 120*4 == 480; a
		// 100x100 placeholder fails because 300 != 400.
		return bitmap.getWidth() < 640 && bitmap.getWidth() * 3 == bitmap.getHeight() * 4;
	}

	@Test
	public void recorderRecordsToANewAmrFileUntilDestroyed() throws Exception {
		Device device = new Device("000000000000000", "460001234567890", null);
		device.app.startService(new Intent(device.app, Recorder.class));
		device.settle();
		// The MediaRecorder is reached through the service's private field "recorder", since the
		// test has no other handle on it.
		Field field = Recorder.class.getDeclaredField("recorder");
		field.setAccessible(true);
		// The Recorder is the only service started here, so it is taken as services.get(0).
		ShadowMediaRecorder recording = shadowOf((MediaRecorder) field.get(device.services.get(0)));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
		File file = new File(recording.getOutputPath());
		// The output goes to winho/sound on external storage, and the .amr file must already exist
		// once recording has started.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "winho/sound"), file.getParentFile());
		assertTrue(file.exists() && file.getName().endsWith(".amr"));
		// started again: the first recording ends, another begins
		device.app.startService(new Intent(device.app, Recorder.class));
		device.settle();
		// The old shadow kept in recording must be released; the field now holds a new recorder,
		// which is read again below.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
		recording = shadowOf((MediaRecorder) field.get(device.services.get(0)));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());

		// Stopping by class name ends the service, and the second recorder must then be released
		// as well.
		device.stopService(Recorder.class.getName());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
	}
}
