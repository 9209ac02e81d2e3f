package unnamed;

import android.graphics.Bitmap;

/**
 * One entry of the image browser: type 0 is a folder, 1 an image file, 2 the up entry (named
 * ROOT_NAME). The bitmap is the placeholder or the decoded thumbnail.
 */
public class ImageItem extends NamedItem {

	public static final String ROOT_NAME = "..";

	private String path;
	private int type;
	private Bitmap bitmap;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
