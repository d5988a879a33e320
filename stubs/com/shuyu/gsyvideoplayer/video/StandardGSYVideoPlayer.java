// Stand-in for GSYVideoPlayer's standard player (com.shuyu.gsyvideoplayer is not served): the
// controls of GSYVideoView, which the app's players extend.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class StandardGSYVideoPlayer extends GSYVideoView {

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The standard player brings no layout of its own; the app's players give theirs. */
    @Override
    public int getLayoutId() {
        return 0;
    }
}
