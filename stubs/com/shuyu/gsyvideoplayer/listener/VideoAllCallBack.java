// Stand-in for GSYVideoPlayer's playback callback (com.shuyu.gsyvideoplayer is not served): the
// states the app listens to.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onStartPrepared(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
