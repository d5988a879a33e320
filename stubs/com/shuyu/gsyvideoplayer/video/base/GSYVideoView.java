// Stand-in for GSYVideoPlayer's player view (com.shuyu.gsyvideoplayer is not served). A video
// player is a renderer: this view decodes and draws no video. It inflates the subclass layout,
// adds a start button and a thumbnail holder, takes the URL, and moves through the player states
// (preparing, playing, paused, error) that the app's callbacks and start-button images follow.
// A URL that is empty, or a local file that does not exist, ends in the error state.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.File;

public abstract class GSYVideoView extends FrameLayout implements View.OnTouchListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_ERROR = 7;

    private final Handler handler = new Handler(Looper.getMainLooper());

    protected Context mContext;
    protected View mStartButton;
    protected FrameLayout mThumbImageViewLayout;
    protected int mCurrentState = -1;
    protected VideoAllCallBack mVideoAllCallBack;
    protected String mUrl;
    protected boolean mLooping;
    protected boolean mNeedShowWifiTip = true;
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mBrightness;
    protected boolean mIfCurrentIsFullscreen;
    private float downX, downY;

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        mContext = context;
        if (getLayoutId() != 0) LayoutInflater.from(context).inflate(getLayoutId(), this);
        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageView start = new ImageView(context);
        start.setOnClickListener(v -> clickStartIcon());
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(start, new LayoutParams(size, size, Gravity.CENTER));
        mStartButton = start;
        setOnTouchListener(this);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /**
     * The cache flag and title are ignored here; the library uses them to cache while playing and
     * to show the title.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public boolean isLooping() {
        return mLooping;
    }

    /**
     * Only stored; with nothing played, looping has no effect here, unlike the library, which
     * restarts the video at its end.
     */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /** Prepares the URL, then plays it; the playing state follows on the main looper. */
    public void startPlayLogic() {
        if (!isPlayable(mUrl)) {
            setStateAndUi(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl);
            return;
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl);
        handler.post(() -> {
            if (mCurrentState != CURRENT_STATE_PREPAREING) return;
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl);
            setStateAndUi(CURRENT_STATE_PLAYING);
        });
    }

    private static boolean isPlayable(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if (url.startsWith("/")) return new File(url).isFile();
        if (url.startsWith("file:")) {
            String path = Uri.parse(url).getPath();
            return path != null && new File(path).isFile();
        }
        return true;
    }

    /**
     * mNeedShowWifiTip is never read, so no mobile-network warning is shown before playing, unlike
     * the library's standard player.
     */
    protected void clickStartIcon() {
        switch (mCurrentState) {
            case CURRENT_STATE_PLAYING:
                onVideoPause();
                break;
            case CURRENT_STATE_PAUSE:
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickResume(mUrl);
                onVideoResume();
                break;
            case CURRENT_STATE_ERROR:
                if (mVideoAllCallBack != null) mVideoAllCallBack.onClickStartError(mUrl);
                startPlayLogic();
                break;
            case CURRENT_STATE_PREPAREING:
                break;
            default:
                startPlayLogic();
        }
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PREPAREING) {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** No frame is ever drawn, so the shot is null. */
    public void taskShotPic(GSYVideoShotListener listener) {
        listener.getBitmap(null);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        if (state == CURRENT_STATE_NORMAL) {
            changeUiToNormal();
        } else {
            setViewShowState(mStartButton, VISIBLE);
            if (state == CURRENT_STATE_PLAYING) setViewShowState(mThumbImageViewLayout, INVISIBLE);
        }
        updateStartImage();
    }

    protected void changeUiToNormal() {
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
    }

    protected void updateStartImage() {
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Never called here, as no render surface is created; the library calls these when its render
     * view's surface is ready or updated.
     */
    protected void onSurfaceAvailable(Surface surface) {
    }

    protected void onSurfaceUpdated(Surface surface) {
    }

    /** Marks the gesture as a seek/volume/brightness drag; the stand-in applies none of them. */
    protected void touchSurfaceMoveFullLogic(float absDeltaX, float absDeltaY) {
        if (absDeltaX >= absDeltaY) mChangePosition = true;
        else if (downX < getWidth() / 2f) mBrightness = true;
        else mChangeVolume = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mChangePosition = mChangeVolume = mBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX), dy = Math.abs(event.getY() - downY);
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!mChangePosition && !mChangeVolume && !mBrightness && (dx > slop || dy > slop)) {
                    touchSurfaceMoveFullLogic(dx, dy);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
