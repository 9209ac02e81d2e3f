/*
 * Supplies a Gallery with 60x60 center-cropped image views built from a list of ImageItem objects;
 * each item's id is its position.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items;
	private String tag;
	
	/**
	 * Static, so it is shared by every instance and holds the list size from whichever adapter
	 * last answered getCount.
	 */
	public static int count = 0;
	
	public GalleryAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public ImageItem getItem(int position) {
		return (ImageItem) items.get(position);
	}

	@Override
	public int getCount() {
		count = items.size();
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(tag, "position:" + position);
		ImageItem i = (ImageItem) items.get(position);
		ImageView imgView;
		if (convertView == null) {
			imgView = new ImageView(context);
			// Gallery.LayoutParams sizes are in pixels.
			imgView.setLayoutParams(new Gallery.LayoutParams(60,60));
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setImageBitmap(i.getBitmap());
		} else {
			imgView = (ImageView) convertView;
		}
		return imgView;
	}

}
