/*
 * Shows ImageItem bitmaps as 90x120 center-cropped views with 8-pixel padding, from a list the
 * adapter owns. addItem appends without notifying, so new items appear only after
 * notifyDataSetChanged is called; clear empties the list and notifies at once.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {

	private Context context;
	private ArrayList items = new ArrayList();
	private final String tag = ThumbnailAdapter.class.getSimpleName();

	public ThumbnailAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public ImageItem getItem(int position) {
		return (ImageItem) items.get(position);
	}

	public void clear() {
		items.clear();
		this.notifyDataSetChanged();
	}
	
	public void addItem(ImageItem item) {
		this.items.add(item);
	}

	@Override
	public int getCount() {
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
			// AbsListView.LayoutParams sizes are in pixels.
			imgView.setLayoutParams(new AbsListView.LayoutParams(90, 120));
			imgView.setAdjustViewBounds(false);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setImageBitmap(i.getBitmap());
			imgView.setPadding(8, 8, 8, 8);
		} else {
			imgView = (ImageView) convertView;
		}
		// Set on every call, so a recycled view shows the bitmap for its new position.
		imgView.setImageBitmap(i.getBitmap());
		return imgView;
	}
}
