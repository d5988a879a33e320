/*
 * Pages through a car's media in a ViewPager. When video info is present, page 0 is a looping
 * video player and the images follow, shifted by one; otherwise every page is an image. Each page
 * view is created once and cached in pageViews, so showing a page again reuses the same view and
 * the same player. The owning screen controls that single player through pauseVideo, resumeVideo
 * and releaseVideo.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.privetor.activity.R;
import com.privetor.data.CarBaseInfo;
import com.privetor.util.AppUtils;
import com.privetor.util.DialogBuilder;
import com.ralrevel.toc.component.CarVideoPlayer;
import com.ralrevel.toc.helper.ViewLoaderKt;
import com.github.chrisbanes.photoview.PhotoView;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.List;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class CarImagePageAdapter extends PagerAdapter {
    /**
     * Sized once in the constructor, so the page count stays fixed afterwards. Example: 5 images
     * plus a video gives 6 pages.
     */
    private View[] pageViews;
    private CarVideoPlayer videoPlayer;
    private List<String> imageUrls;
    private CarBaseInfo.VideoInfo videoInfo;
    private Context context;
    /**
     * Set only by the dialog's confirm button. Once true, every later instantiation of page 0
     * starts playback whatever the network.
     */
    private boolean userAllowedPlay = false;

    public CarImagePageAdapter(Context context, CarBaseInfo.VideoInfo videoInfo, List<String> imageUrls) {
        // Both calls set global options of the video library, and they run here before any player
        // is created.
        PlayerFactory.setPlayManager(Exo2PlayerManager.class);//EXO模式
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
        this.context = context;
        this.imageUrls = imageUrls;
        this.videoInfo = videoInfo;
        int imageCount = imageUrls.size();
        pageViews = new View[videoInfo != null ? imageCount + 1 : imageCount];
        // The prompt appears only when there is a video and a network connection that is not
        // Wi-Fi; with no network at all it is skipped. The cast requires the context to be an
        // Activity.
        if (videoInfo != null && !AppUtils.isWifiConnected(context) && AppUtils.isNetworkAvailable(context)) {
            new DialogBuilder((Activity) context)
                    .setCancelText("取消播放").setSureText("继续播放")
                    .setMessage("当前为非wifi环境，已为您暂停播放")
                    .setSureListener((v) -> {
                        userAllowedPlay = true;
                        // If page 0 has not been instantiated yet, videoPlayer is null and nothing
                        // happens here, but the flag makes instantiateItem start playback later.
                        startPlay();
                    }).create().show();
        }
    }

    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
    }

    void startPlay() {
        if (videoPlayer != null) {
            videoPlayer.startPlayLogic();
        }
    }

    public void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is removed from the pager but stays in pageViews, so the next instantiateItem
        // for this position adds it back.
        container.removeView(((View) object));
    }

    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
    }

    @Override
    public int getCount() {
        return pageViews.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = pageViews[position];
        if (position == 0 && videoInfo != null) {//第一个是视频
            // Created only on the first visit; later visits reuse the cached player and apply
            // looping, the callback and the source again.
            if (view == null) {//缓存视频Player
                CarVideoPlayer videoPlayer = new CarVideoPlayer(context);
                view = videoPlayer;
                pageViews[position] = view;
                this.videoPlayer = videoPlayer;
            }
            CarVideoPlayer finalView = (CarVideoPlayer) view;
            finalView.setLooping(true);
            finalView.setNeedShowWifiTip(false);
            finalView.setVideoAllCallBack(new GSYSampleCallBack() {
                @Override
                public void onPrepared(String s, Object... objects) {
                    // Hides the player's buffering bar once the video is prepared.
                    View view = finalView.getTiktok_buffer_bar();
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }
            });
            //设置连接
            finalView.setUp(videoInfo.getPath(), true, null);
            // Playback starts right away on Wi-Fi or after the user has confirmed; otherwise the
            // player is set up and waits.
            if (userAllowedPlay || AppUtils.isWifiConnected(context))
                finalView.startPlayLogic();
        } else {//其他是图片
            if (view == null) {//缓存图片View
                PhotoView imageView = new PhotoView(context);
                view = imageView;
                pageViews[position] = view;
            }
            // Example: with a video present, page 3 loads imageUrls.get(2).
            String url = imageUrls.get(videoInfo != null ? position - 1 : position);
            ViewLoaderKt.createLoader(view).placeholder(R.drawable.car_default_large).error(R.drawable.car_default_large).load(url);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page's view is also its key object, because instantiateItem returns the view
        // itself.
        return view == o;
    }

}
