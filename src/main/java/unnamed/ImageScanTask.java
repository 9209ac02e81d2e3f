/*
 * Lists one folder for the thumbnail browser. In the background it publishes a parent entry, then
 * the image files, then the subfolders, each group sorted by path. On the UI thread each entry
 * gets a placeholder bitmap and is added to the adapter. When the scan ends, any running
 * ImageLoadTask is cancelled and a new one starts decoding thumbnails for the listed items.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import cn.melleza.R;

import java.io.File;
import java.util.Arrays;

public class ImageScanTask extends AsyncTask<String, ImageItem, Void> {
	private static final String tag = ImageScanTask.class.getSimpleName();
	private static final JpegFileFilter imageFilter = new JpegFileFilter();
	private static final DirectoryFileFilter dirFilter = new DirectoryFileFilter();

	private ThumbnailAdapter adapter;
	private ImageLoadTask loadTask;
	private Bitmap folderBitmap;
	private Bitmap fileBitmap;
	private Context context;
	
	public ImageScanTask(Context context,ThumbnailAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		// Both placeholder icons are decoded once here and shared by all items.
		this.fileBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.file);
		this.folderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
	}

	@Override
	protected void onPreExecute() {
		Log.i(tag, "onPreExecute()");
		//主要是清空listview中的filename
		adapter.clear();
	}

	@Override
	protected Void doInBackground(String... values) {
		Log.i(tag, "doInBackground()");
		File root = new File(values[0]);
		if (root.isDirectory()) {
			// Every folder except the fixed image folder on external storage gets a leading type 2
			// entry named ROOT_NAME, with no path. The comparison is an exact string match, so the
			// trailing slash must match too.
			if(!values[0].equals(Environment.getExternalStorageDirectory() + "/winho/image/")){
				ImageItem item = new ImageItem();
				item.setName(ImageItem.ROOT_NAME);
				item.setType(2);
				publishProgress(item);
			}
			// Type codes are 2 for the parent entry, 1 for files and 0 for folders;
			// onProgressUpdate gives folder items the folder icon and all others the file icon.
			File[] files = root.listFiles(imageFilter);
			// A folder that cannot be listed gives null: nothing more is published.
			if (files == null) {
				return null;
			}
			//排序
			Arrays.sort(files);
			
			for (int i = 0; i < files.length; i++) {
				// Cancellation is checked before each publish, so a cancelled scan stops partway
				// through the list.
				if (isCancelled()) {
					return null;
				}
				File file = files[i];
				ImageItem item = new ImageItem();
				item.setName(file.getName());
				item.setPath(file.getAbsolutePath());
				item.setType(1);
				//调用它会导致onProgressUpdate函数在UI线程中被执行
				publishProgress(item);
			}
			
			File[] dirs = root.listFiles(dirFilter);
			Arrays.sort(dirs);
			for (int i = 0; i < dirs.length; i++) {
				if (isCancelled()) {
					return null;
				}
				File dir = dirs[i];
				ImageItem item = new ImageItem();
				item.setName(dir.getName());
				item.setPath(dir.getAbsolutePath());
				item.setType(0);
				publishProgress(item);
			}

		}

		return null;
	}

	@Override
	public void onProgressUpdate(ImageItem... values) {
		Log.i(tag, "onProgressUpdate()");
		if (isCancelled()) {
			return;
		}
		ImageItem item = values[0];
		if (item.getType() == 0) {
			item.setBitmap(folderBitmap);
		} else {
			item.setBitmap(fileBitmap);
		}
		adapter.addItem(item);
		adapter.notifyDataSetChanged();	
	}
	
	/**
	 * 在这里打开一个loadTask
	 */
	@Override
	protected void onPostExecute(Void result) {
		Log.i(tag, "onPostExecute()");
		// Only a task that is still running is cancelled; a finished one is just replaced.
		if (loadTask != null
				&& loadTask.getStatus() == Status.RUNNING) {
			loadTask.cancel(true);
		}
		loadTask = new ImageLoadTask(context,adapter);
		loadTask.execute();
	}
}
