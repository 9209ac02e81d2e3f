package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents for picking media by mime type, capturing media into a given file, and viewing a media
 * file.
 */
public class FileIntents {

	public static Intent getContentIntent(String mimeType) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mimeType);
		return intent;
	}

	public static Intent imageIntent(File file) {
		return capture(MediaStore.ACTION_IMAGE_CAPTURE, file);
	}

	public static Intent soundIntent(File file) {
		return capture(MediaStore.Audio.Media.RECORD_SOUND_ACTION, file);
	}

	public static Intent videoIntent(File file) {
		return capture(MediaStore.ACTION_VIDEO_CAPTURE, file);
	}

	/** The capture app of that action, writing into the file. */
	private static Intent capture(String action, File file) {
		Intent intent = new Intent(action);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	public static Intent getAudioFileIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
		return intent;
	}

	public static Intent getVideoFileIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
		return intent;
	}
}
