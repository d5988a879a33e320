/*
 * Returns a new .jpg path in the image folder, creating the folder; writing the file is left to
 * the caller.
 */
package com.caltevio.activity.comstoncamera;

import android.app.Activity;

import com.privetor.util.FileUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where the album screens save the pictures they copy: a new file in the app's "image" folder.
 */
public class ImageSaver {

    private static final AtomicInteger count = new AtomicInteger();

    /** A path that no saved picture has used yet. */
    public static String newImagePath(Activity activity) {
        File dir = FileUtil.getFile("image");
        dir.mkdirs();
        // Two calls in the same millisecond T get album_T_1.jpg and album_T_2.jpg, because the
        // counter is shared by all calls.
        return new File(dir, "album_" + System.currentTimeMillis() + "_" + count.incrementAndGet() + ".jpg").getPath();
    }
}
