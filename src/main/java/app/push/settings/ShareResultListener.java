/*
 * Default UMShareListener that reports share outcomes to the user as long toasts through
 * ToastUtil. It holds its Activity weakly, so a listener that outlives its screen does not keep
 * that screen alive, and activityRef.get() can return null when a toast is requested. Success and
 * error toasts are suppressed for a fixed set of platforms, while cancellation always shows one.
 */
package app.push.settings;

import android.app.Activity;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.push.util.ToastUtil;

import java.lang.ref.WeakReference;

public class ShareResultListener implements UMShareListener {


    // 持有 Activity 的弱引用，使用时可能为 null
    private WeakReference<Activity> activityRef;


    public ShareResultListener(Activity activity) {


        // Only the weak reference is kept, and nothing here checks that activity is non-null.
        this.activityRef = new WeakReference<>(activity);

    }

    /**
     * The start of a share gets no user feedback, so this callback is empty.
     */
    @Override
    public void onStart(SHARE_MEDIA platform) {

        //分享开始的回调

    }
    @Override
    public void onResult(SHARE_MEDIA platform) {

        if (platform.name().equals("")) {

            ToastUtil.showLongToast(activityRef.get(), "");
            return;
        }

        // A success toast appears only for platforms outside this list (MORE, SMS, EMAIL and the
        // other listed services); the listed platforms produce no toast.
        if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                && platform != SHARE_MEDIA.EMAIL
                && platform != SHARE_MEDIA.FLICKR
                && platform != SHARE_MEDIA.FOURSQUARE
                && platform != SHARE_MEDIA.TUMBLR
                && platform != SHARE_MEDIA.POCKET
                && platform != SHARE_MEDIA.PINTEREST

                && platform != SHARE_MEDIA.LINKEDIN
                && platform != SHARE_MEDIA.INSTAGRAM
                && platform != SHARE_MEDIA.GOOGLEPLUS
                && platform != SHARE_MEDIA.YNOTE
                && platform != SHARE_MEDIA.EVERNOTE) {

            ToastUtil.showLongToast(activityRef.get(), "");

        }

    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {

        // Uses the same exclusion list as onResult, so errors from those platforms produce no
        // toast either.
        if (platform != SHARE_MEDIA.MORE			&& platform != SHARE_MEDIA.SMS
                && platform != SHARE_MEDIA.EMAIL
                && platform != SHARE_MEDIA.FLICKR
                && platform != SHARE_MEDIA.FOURSQUARE
                && platform != SHARE_MEDIA.TUMBLR
                && platform != SHARE_MEDIA.POCKET
                && platform != SHARE_MEDIA.PINTEREST

                && platform != SHARE_MEDIA.LINKEDIN
                && platform != SHARE_MEDIA.INSTAGRAM
                && platform != SHARE_MEDIA.GOOGLEPLUS
                && platform != SHARE_MEDIA.YNOTE
                && platform != SHARE_MEDIA.EVERNOTE

                ) {
            ToastUtil.showLongToast(activityRef.get(), "");
        }

    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {

        // Cancellation is reported for every platform; no exclusion list is applied.
        ToastUtil.showLongToast(activityRef.get(), "");

    }


}
