/*
 * VideoView subclass that adds no behaviour of its own; its three constructors pass straight to
 * VideoView's, so creation from code and from XML both work.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The full-screen player of a local video: a VideoView that keeps the video's aspect ratio
 * inside the size it is given.
 */
public class FixedTextureVideoView extends VideoView {

    public FixedTextureVideoView(Context context) {
        super(context);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
