/*
 * Declares the app's sharing operations over the Umeng social SDK for links, web pages, plain
 * text, bitmaps, mini programs and general media. Variants taking a SHARE_MEDIA array name their
 * target platforms. Several methods report results through UMShareListener and board clicks
 * through ShareBoardlistener, while the ShareParams variants carry a platform map, listener,
 * window layout and mode in their place. applyConfig takes SDK settings, and release takes an
 * Activity.
 */
package app.share.api;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ShareBoardlistener;

import app.push.settings.ShareConfig;
import app.share.model.ShareParams;

public interface ShareApi {
    /**
     * thumbUrl here is a URL string, while shareLinkWithType, shareLinkToPlatforms and shareMedia
     * take an image resource id instead.
     */
    void shareToPlatforms(Activity activity, String url, String title, String thumbUrl, String description, SHARE_MEDIA[] platforms, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    void applyConfig(ShareConfig shareConfig);

    void shareTextOnly(Activity activity, String text, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    void shareMiniProgram(Activity activity, String title, String text, UMImage thumb, String path, String userName);

    /**
     * Takes a ShareParams in place of a ShareBoardlistener, as shareBitmapWithParams, shareMedia
     * and shareText also do.
     */
    void shareWebPage(Activity activity, String url, String title, String thumbUrl, String description, ShareParams shareParams, UMShareListener shareListener);

    void shareLink(Activity activity, String url, String title, String thumbUrl, String description, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    /**
     * Here the int is an image resource id for the thumbnail; 0 uses the app icon.
     */
    void shareLinkWithType(Activity activity, String url, String title, int imageResId, String description, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    void shareLinkToPlatforms(Activity activity, String url, String title, int imageResId, String description, SHARE_MEDIA[] platforms, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    void shareBitmapToPlatforms(Activity activity, Bitmap bitmap, SHARE_MEDIA[] platforms, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    void shareBitmap(Activity activity, Bitmap bitmap, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    void shareBitmapWithParams(Activity activity, Bitmap bitmap, ShareParams shareParams, UMShareListener shareListener);

    void shareMedia(final Activity activity, String url, String title, int imageResId, String description, final ShareParams shareParams, final UMShareListener shareListener);

    void release(final Activity activity);

    void shareTextToPlatforms(Activity activity, String text, SHARE_MEDIA[] platforms, UMShareListener shareListener, ShareBoardlistener shareBoardlistener);

    void shareText(final Activity activity, final String text, final ShareParams shareParams, final UMShareListener shareListener);
}
