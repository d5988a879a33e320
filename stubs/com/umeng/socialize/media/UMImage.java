// Stand-in for the Umeng share SDK (not available here): an image to share, from a resource, a
// bitmap, PNG/JPEG bytes or a path/URL. Only a path/URL is handed on by the share stand-in.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }

    public UMImage(Context context, String url) {
        this.mText = url;
    }

    public UMImage(Context context, byte[] bytes) {
    }
}
