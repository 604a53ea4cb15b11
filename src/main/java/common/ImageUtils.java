/*
 * Turns raw bytes into a Bitmap through BitmapFactory, and returns null early for missing or empty
 * input instead of decoding it.
 */
package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Decodes a picture; null when there are no bytes or they are not a picture.
     */
    public static Bitmap toBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
