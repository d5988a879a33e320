// Stand-in for GSYVideoPlayer's frame-capture callback (com.shuyu.gsyvideoplayer is not served).
package com.shuyu.gsyvideoplayer.listener;

import android.graphics.Bitmap;

public interface GSYVideoShotListener {
    void getBitmap(Bitmap bitmap);
}
