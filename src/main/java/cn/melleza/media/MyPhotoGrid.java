/*
 * Grid picker that browses folders under winho/image on external storage and hands a chosen
 * image's path and grid position back to the caller. listFiles starts an ImageScanTask that fills
 * the shared ThumbnailAdapter, but only while storage is mounted. In onItemClick an image (type 1)
 * is put into the result and ends the activity; other types cancel a running scan, move currentDir
 * into a folder or up one level, and scan again.
 */
package cn.melleza.media;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.melleza.R;

import unnamed.ImageItem;
import unnamed.ImageScanTask;
import unnamed.ThumbnailAdapter;

public class MyPhotoGrid extends Activity implements AdapterView.OnItemClickListener{
	private final String tag = MyPhotoGrid.class.getSimpleName();
	private ThumbnailAdapter photoAdapter;
	private GridView gridView ;
	private ImageScanTask listTask;
	/**
	 * Ends in '/', so entering folder "sub" gives ".../image//sub"; the up entry then cuts at the
	 * last '/' and returns to ".../image/".
	 */
	private String currentDir = Environment.getExternalStorageDirectory() + "/winho/image/";
	private Bundle resultBundle = null;
	private Intent resultIntent = null;
	private String selectedUri = null;
	private int selectedPosition = 0;
	private void listFiles(String path){
		Log.i(tag,"listFile()");
        Log.d(tag, "path:" + path);
        String status = Environment.getExternalStorageState();
        Log.d(tag, "status of sdcard:" + status);
        // Without mounted storage no scan starts and the grid keeps whatever it showed.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
    		listTask = new ImageScanTask(this,photoAdapter);
    		listTask.execute(path);
        }
	}	
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.image_photo_grid);
		resultBundle = new Bundle();
		resultIntent = getIntent();
		photoAdapter = new ThumbnailAdapter(this);
		gridView = (GridView)findViewById(R.id.gridview);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(this);
		listFiles(currentDir);
	}
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Log.i(tag,"onItemClick()");
		ImageItem item = (ImageItem)parent.getItemAtPosition(position);
		selectedUri = item.getPath();
		selectedPosition = position;
		// The extras are written into the launching intent itself, which is then returned as the
		// result.
		resultBundle.putString("photo_uri", selectedUri);
		resultBundle.putInt("photo_position", selectedPosition);
		resultIntent.putExtras(resultBundle);
		// Only an image (type 1) is handed back as the pick, closing the grid; a folder (0) or the
		// up entry (2) is listed below instead.
		if (item.getType() == 1) {
			MyPhotoGrid.this.setResult(RESULT_OK, resultIntent);
			MyPhotoGrid.this.finish();
		}
		if (item != null) {
			// Stops an earlier scan so it no longer adds entries to the adapter before the new
			// folder is listed.
			if ((listTask != null) && (listTask.getStatus() == AsyncTask.Status.RUNNING)) {
				listTask.cancel(true);
			}
			int type = item.getType();
			if (type != 1) {
				if (type == 0) {
					currentDir += "/" + item.getName();
				} else {
					// Up from ".../image/sub" cuts at the last '/' and leaves ".../image".
					int index = currentDir.lastIndexOf("/");
					currentDir = currentDir.substring(0, index);
				}
				listFiles(currentDir);
			}
		}
	}	
    @Override
    protected void onResume() {
        super.onResume();
    }
}
