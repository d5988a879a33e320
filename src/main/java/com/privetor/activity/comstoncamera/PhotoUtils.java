/*
 * Turns a Bitmap into JPEG data in three forms: a filled in-memory stream, a file written by
 * ImageUtil.saveJpeg, or one Base64 line built from compressBitmap's bytes.
 */
package com.privetor.activity.comstoncamera;

import android.graphics.Bitmap;
import android.util.Base64;

import com.privetor.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * JPEG helpers for the camera screens: compress a photo into bytes, save it to a path, or encode
 * it as Base64 for an upload.
 */
public class PhotoUtils {

    /** The bitmap as JPEG bytes at the given quality (0-100). */
    public static ByteArrayOutputStream compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bitmap.compress writes the whole encoded JPEG into the in-memory stream, so the returned
        // stream already holds every byte.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out;
    }

    /** Writes the bitmap as a JPEG file at path. */
    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        ImageUtil.saveJpeg(new File(path), bitmap, quality);
    }

    /** The bitmap as JPEG at the given quality, Base64 encoded without line breaks. */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        return Base64.encodeToString(compressBitmap(bitmap, quality).toByteArray(), Base64.NO_WRAP);
    }
}
