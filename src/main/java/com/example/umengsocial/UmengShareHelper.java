/*
 * Builds a web-page share and opens the share board limited to four targets. The short overload
 * supplies a ShareListener that reports the outcome as a toast, and the long one lets a caller
 * pass its own listener. The thumbnail is built from the image link with the activity as context,
 * and the board opens at once.
 */
package com.example.umengsocial;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;

/**
 * Shares a web page (link, title, thumbnail, text) through the share board with the WeChat,
 * Moments, QQ and Qzone targets.
 */
public class UmengShareHelper {

    public static void share(Activity activity, String url, String title, String imageUrl, String text) {
        // Each call gets a new listener bound to this activity only.
        share(activity, url, title, imageUrl, text, new ShareListener(activity));
    }

    public static void share(Activity activity, String url, String title, String imageUrl, String text,
                             UMShareListener listener) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(new UMImage(activity, imageUrl));
        web.setDescription(text);
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withMedia(web)
                .setCallback(listener)
                .open();
    }

    /**
     * Shows the outcome of a share as a toast. Holds the activity weakly, so a late result does
     * not keep it alive.
     */
    public static class ShareListener implements UMShareListener {
        private final WeakReference<Activity> activityRef;

        public ShareListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast("分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast("分享取消了");
        }

        private void toast(String text) {
            // The activity may already have been collected or be finishing when the result
            // arrives. In that case the toast is skipped instead of being shown on a window that
            // is going away.
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
