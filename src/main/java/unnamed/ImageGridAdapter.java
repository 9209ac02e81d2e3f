/*
 * Feeds a grid with a fixed set of 17 drawables, each shown as a 65x65 center-cropped view with
 * 8-pixel padding. getItem and getItemId both return the position, so a selected position is
 * turned into a drawable through imageIds.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.melleza.R;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public and static so other code can map a position to its drawable. The list has no i07, so
	 * from position 7 on the index is one below the drawable's number; for example, position 7
	 * holds i08.
	 */
	public static final Integer[] imageIds = {R.drawable.i00,
		R.drawable.i01, 
		R.drawable.i02, 
		R.drawable.i03,
		R.drawable.i04, 
		R.drawable.i05, 
		R.drawable.i06, 
		R.drawable.i08, 
		R.drawable.i09, 
		R.drawable.i10, 
		R.drawable.i11, 
		R.drawable.i12, 
		R.drawable.i13,
		R.drawable.i14,
		R.drawable.i15, 
		R.drawable.i16, 
		R.drawable.i17};
	
	public ImageGridAdapter(Context context ) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return imageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imgView;
		if (convertView == null) {
			imgView = new ImageView(context);
			imgView.setLayoutParams(new AbsListView.LayoutParams(65,65));
			imgView.setAdjustViewBounds(false);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgView.setPadding(8, 8, 8, 8);
		} else {
			imgView = (ImageView) convertView;
		}
		// Set on every call, so a recycled view also shows the drawable for its new position.
		imgView.setImageResource(imageIds[position]);
		return imgView;
	}

}
