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
    public static int computeSampleSize(BitmapFactory.Options options, int i, int j) {
        int k = calculateSampleSize(options, i, j);
        // Worked values: 3 becomes 4, 5 becomes 8, 8 stays 8, 9 becomes 16 and 17 becomes 24.
        if (k <= 8) {
            int l;
            for (l = 1; l < k; l <<= 1) {
            }
            k = l;
        } else {
            k = ((k + 7) / 8) * 8;
        }
        return k;
    }

    public static int getImageWidth(String s) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(s, options);
        return options.outWidth;
    }

    /**
     * Decodes with sample size i, then scales uniformly so the width becomes j. For example, a
     * 1000 px wide file with i = 2 decodes to 500 px; with j = 250 the factor is 0.5.
     */
    public static Bitmap decodeScaledFile(int i, String s, int j) {
        Bitmap bitmap;
        Matrix matrix;
        float f;
        BitmapFactory.Options options;
        bitmap = null;
        options = new BitmapFactory.Options();
        options.inSampleSize = i;
        options.inJustDecodeBounds = false;
        try {
            bitmap = BitmapFactory.decodeFile(s, options);
        } catch (OutOfMemoryError outofmemoryerror1) {
            outofmemoryerror1.getStackTrace();
        }
        // A file that does not decode, or a decode out of memory, returns null.
        if (bitmap == null) {
            return null;
        }
        // outWidth here is the width after sampling, not the width of the file.
        f = (float) j / (float) options.outWidth;
        matrix = new Matrix();
        matrix.postScale(f, f);
        try {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } catch (OutOfMemoryError outofmemoryerror) {
            outofmemoryerror.getStackTrace();
            // An OutOfMemoryError while scaling returns null.
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Stretches the bitmap to exactly i by j, so the aspect ratio is not kept.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int i, int j) {
        int k = bitmap.getWidth();
        int l = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) i / (float) k, (float) j / (float) l);
        return Bitmap.createBitmap(bitmap, 0, 0, k, l, matrix, true);
    }

    public static Bitmap decodeSampledFile(String s, int i, int j) {
        Bitmap bitmap;
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(s, options);
        // The sample size keeps the decode near 16384 pixels. For example, 1024x1024 gives
        // ceil(sqrt(1048576/16384)) = 8, so 128x128 is decoded.
        options.inSampleSize = computeSampleSize(options, -1, 0x4000);
        options.inJustDecodeBounds = false;
        bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(s, options);
        } catch (OutOfMemoryError outofmemoryerror) {
        }
        if (bitmap == null) {
            return null;
        }
        int k = bitmap.getWidth();
        int l = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The decoded bitmap is then stretched to exactly i by j.
        matrix.postScale((float) i / (float) k, (float) j / (float) l);
        return Bitmap.createBitmap(bitmap, 0, 0, k, l, matrix, true);
    }

    public static Bitmap decodeBytes(byte abyte0[]) {
        // An empty array returns null without decoding.
        if (abyte0.length != 0) {
            return BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length);
        } else {
            return null;
        }
    }

    public static void saveBitmapToFile(String s, Bitmap bitmap) {
        FileOutputStream fileoutputstream;
        fileoutputstream = null;
        File file = new File(s);
        try {
            fileoutputstream = new FileOutputStream(file);
        } catch (FileNotFoundException filenotfoundexception) {
            filenotfoundexception.printStackTrace();
            return;
        }
        // Writes a quality-75 JPEG and replaces any existing file at that path.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fileoutputstream);
        try {
            fileoutputstream.flush();
        } catch (IOException ioexception1) {
            ioexception1.printStackTrace();
        }
        try {
            fileoutputstream.close();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    public static byte[] compressToBytes(Bitmap bitmap) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try {
            bytearrayoutputstream.flush();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        // Quality 100, unlike the 75 used by compressToJpegBytes and saveBitmapToFile.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }

    /**
     * i is a minimum side length and j a maximum pixel count; -1 turns either limit off. For
     * example, i = 100 on an 800x600 image gives min(8, 6) = 6.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int i, int j) {
        double d = options.outWidth;
        double d1 = options.outHeight;
        int k;
        if (j == -1) {
            k = 1;
        } else {
            k = (int) Math.ceil(Math.sqrt((d * d1) / (double) j));
        }
        int l;
        if (i == -1) {
            l = 128;
        } else {
            l = (int) Math.min(Math.floor(d / (double) i), Math.floor(d1 / (double) i));
        }
        // The pixel-count limit wins when it asks for more reduction than the side limit.
        if (l < k) {
            l = k;
        } else if (j == -1 && i == -1) {
            l = 1;
        } else if (i == -1) {
            l = k;
        }
        return l;
    }

    public static Bitmap loadDrawable(String s) {
        AvataApplication application;
        int i;
        Resources resources;
        application = AvataApplication.getInstance();
        // Looks up the drawable by name in this app's package. An unknown name makes getIdentifier
        // return 0.
        i = application.getResources().getIdentifier(s, "drawable", application.getPackageName());
        resources = application.getResources();
        return BitmapFactory.decodeResource(resources, i);
    }

    public static byte[] compressToJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // Quality 75, the same as the bytes stored in the vCard avatar.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }
}
