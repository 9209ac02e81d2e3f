/*
 * Decodes a reduced thumbnail for each adapter item in the background, stores it on the item and
 * asks the adapter to redraw after each success. Files that cannot be read or decoded are skipped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

public class ImageLoadTask extends
		AsyncTask<Void, Void, Void> {

	private static final String tag = ImageLoadTask.class.getSimpleName();
	/**
	 * Thumbnail bounds in pixels; the sample factor is chosen so the decoded image fits within
	 * them.
	 */
	private static int thumbWidth = 90;
	private static int thumbHeight = 120;
	private ThumbnailAdapter adapter;
	
	public ImageLoadTask(Context context, ThumbnailAdapter adapter) {
		Log.i(tag, "ImageLoadTask()");
		this.adapter = adapter;
	}
	
	@Override
	protected void onPreExecute() {
		Log.i(tag, "onPreExecute()");
	}

	@Override
	protected Void doInBackground(Void... values) {
		Log.i(tag, "doInBackground()");
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageItem item = adapter.getItem(i);
			try {
				// 根据设定的宽、高对原图进行压缩
				options.inJustDecodeBounds = true;
				options.outWidth = 0;
				options.outHeight = 0;
				options.inSampleSize = 2;
				BitmapFactory.decodeFile(item.getPath(), options);
				if (options.outWidth > 0 && options.outHeight > 0) {
					// Ceiling division per side, so 1000x800 gives max(12, 7) = 12.
					int scale = Math.max(
							Math.max((options.outWidth + thumbWidth - 1) / thumbWidth,
							(options.outHeight + thumbHeight - 1) / thumbHeight), 1);
					// 设置成下一个2的整次冥
					if (scale > 1 && (scale - 1 & scale) != 0) {
						while ((scale - 1 & scale) != 0) {
							scale = scale & scale - 1;
						}
						scale = scale << 1;
					}
					options.inSampleSize = scale;
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(item.getPath(), options);
					if (bitmap != null) {
						item.setBitmap(bitmap);
						publishProgress();
					}
				}
			} catch (Exception ex) {
				continue;
			}
		}
		return null;
	}

	@Override
	public void onProgressUpdate(Void... values) {
		Log.i(tag, "onProgressUpdate()");
		if (isCancelled()) {
			return;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.i(tag, "onPostExecute()");
	}
}
