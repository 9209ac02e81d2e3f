/*
 * Static bitmap helpers that decode files with a sample size based on the image bounds, scale
 * bitmaps through a Matrix, load drawables by resource name, and compress bitmaps to JPEG bytes or
 * a file. Sampled decoding runs in three steps: a bounds-only decode fills outWidth and outHeight,
 * calculateSampleSize and computeSampleSize pick inSampleSize from those, and a full decode
 * follows. Both file decoders return null when the file does not decode or memory runs out.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.melleza.system.AvataApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    // Rounds up to a power of two for small sizes, otherwise to a multiple of 8.
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // For example, a raw size of 5 rounds up to 8 and 3 to 4, while 9 becomes 16 and 17
        // becomes 24; a raw size of 0 or less gives 1.
        int sampleSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);
        if (sampleSize <= 8) {
            int roundedSize;
            for (roundedSize = 1; roundedSize < sampleSize; roundedSize <<= 1) {
            }
            sampleSize = roundedSize;
        } else {
            sampleSize = ((sampleSize + 7) / 8) * 8;
        }
        return sampleSize;
    }

    /**
     * A bounds-only decode reads the header size without allocating pixels.
     */
    public static int getImageWidth(String path) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth;
    }

    /**
     * Decodes with the sample size, then scales uniformly to the width. For example, a 1000 px
     * wide file with sample size 2 decodes to 500 px; with width 250 the factor is 0.5.
     */
    public static Bitmap decodeScaledFile(int sampleSize, String path, int width) {
        Bitmap bitmap;
        Matrix matrix;
        float scale;
        BitmapFactory.Options options;
        bitmap = null;
        options = new BitmapFactory.Options();
        // inSampleSize shrinks each side by that factor during decoding, and outWidth then holds
        // the sampled width that the scale factor below is based on.
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // The error is swallowed and bitmap stays null, so the check below returns null.
            e.getStackTrace();
        }
        // A file that does not decode, or a decode out of memory, returns null.
        if (bitmap == null) {
            return null;
        }
        // The division is done in floats, so 250 over 500 gives 0.5 rather than 0.
        scale = (float) width / (float) options.outWidth;
        matrix = new Matrix();
        matrix.postScale(scale, scale);
        try {
            // On out of memory the method returns null rather than the unscaled sampled bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } catch (OutOfMemoryError e) {
            e.getStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Stretches the bitmap to exactly width by height, so the aspect ratio is not kept.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // For example, 200x100 scaled to 100x100 gives factors 0.5 and 1.
        matrix.postScale((float) width / (float) sourceWidth, (float) height / (float) sourceHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    public static Bitmap decodeSampledFile(String path, int width, int height) {
        Bitmap bitmap;
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The side limit is off and the pixel cap is 0x4000 (16384). A 1024x768 image gives
        // ceil(sqrt(786432 / 16384)) = ceil(6.93) = 7, which is rounded to 8.
        options.inSampleSize = computeSampleSize(options, -1, 0x4000);
        options.inJustDecodeBounds = false;
        bitmap = null;
        try {
            // Out of memory is ignored here, which leaves bitmap null.
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
        }
        if (bitmap == null) {
            return null;
        }
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The decoded bitmap is then stretched to exactly width by height.
        matrix.postScale((float) width / (float) sourceWidth, (float) height / (float) sourceHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    public static Bitmap decodeBytes(byte[] bytes) {
        // An empty array returns null without decoding; a null array throws when its length is
        // read.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }

    public static void saveBitmapToFile(String path, Bitmap bitmap) {
        FileOutputStream out;
        out = null;
        File file = new File(path);
        try {
            // If the file cannot be opened for writing, the error is printed and nothing is
            // written.
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Writes quality 75 JPEG whatever extension the path has.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
        try {
            // Flush and close are tried separately, so a failed flush still lets close run.
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Quality 100 here, against 75 in compressToJpegBytes, so the same bitmap gives different
        // bytes from the two methods.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * A limit of -1 is off. For example, a minimum side length of 100 on an 800x600 image gives
     * min(8, 6) = 6.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int lowerBound;
        if (maxNumOfPixels == -1) {
            lowerBound = 1;
        } else {
            // The pixel cap gives the lower bound, the smallest whole factor whose square brings
            // the pixel count down to the cap.
            lowerBound = (int) Math.ceil(Math.sqrt((width * height) / (double) maxNumOfPixels));
        }
        int upperBound;
        if (minSideLength == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(width / (double) minSideLength), Math.floor(height / (double) minSideLength));
        }
        // If the side bound falls below the pixel bound, the pixel bound wins. With both limits
        // off the result is 1, and with only the side limit off it is the pixel bound. Otherwise
        // the side bound stands.
        if (upperBound < lowerBound) {
            upperBound = lowerBound;
        } else if (maxNumOfPixels == -1 && minSideLength == -1) {
            upperBound = 1;
        } else if (minSideLength == -1) {
            upperBound = lowerBound;
        }
        return upperBound;
    }

    public static Bitmap loadDrawable(String name) {
        AvataApplication application;
        int id;
        Resources resources;
        application = AvataApplication.getInstance();
        // getIdentifier looks the drawable up by name in this package and returns 0 for an unknown
        // name.
        id = application.getResources().getIdentifier(name, "drawable", application.getPackageName());
        resources = application.getResources();
        return BitmapFactory.decodeResource(resources, id);
    }

    public static byte[] compressToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 75, the level the avatar save listeners put into the vCard.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        return stream.toByteArray();
    }
}
