/*
 * Builds share requests for the Umeng share SDK and shows a bottom-sheet share dialog. Public
 * entry points either share at once or open showShareDialog. The dialog's buttons go through
 * shareSingleMedia, which shares a Bitmap when one is given and otherwise a web page with a title,
 * description and thumbnail. createShareAction assembles every request. Thumbnails come from a
 * drawable id, a path or URL, or a launcher icon looked up by name when neither is given. A static
 * flag keeps a second dialog from opening while one is shown, and the two nested listeners give
 * either no feedback or toast feedback on share results.
 */
package com.privetor.util.share;

import com.privetor.util.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;

import com.privetor.activity.R;
import com.dede.toasty.Toasty;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;

public class ShareUtils {

    /**
     * -1 means "no icon resource": passed as icon, it makes thumbnail selection use the path-based
     * route instead of a resource id.
     */
    private static final int INVALID_ID = -1;


    /**
     * Report type codes; TYPE_NONE reuses the same -1 value as INVALID_ID.
     */
    public static final int TYPE_NONE = INVALID_ID;
    public static final int TYPE_MAINTENANCE = 1001;// 保养评估
    public static final int TYPE_INSURANCE = 1002;// 保险评估
    public static final int TYPE_COMPREHENSIVE = 1003;// 综合评估
    public static final String REPORT_SOURCE_KEY = "key_report_source";
    public static final String MAINTENANCE_REPORT = "maintenanceReport";
    public static final String INSURANCE_REPORT = "insuranceReport";
    public static final String COMPREHENSIVE_REPORT = "comprehensiveReport";


    /**
     * Static, so it spans all activities: it is set true after show() and reset only by the
     * dialog's dismiss listener.
     */
    private static boolean dialogShowing = false;

    public static UMImage imageFromResource(Activity context, @DrawableRes int resourceId) {
        return imageFromResourceId(context, resourceId);
    }

    /**
     * When AppUtils.isEmpty reports the path empty, the thumbnail is the launcher mipmap looked up
     * by name; otherwise the string goes straight to UMImage.
     */
    public static UMImage imageFromPathOrDefault(Activity activity, String imageUrl) {
        UMImage localImage;
        if (AppUtils.isEmpty(imageUrl)) {
            int default_id = getResourceId(activity, "ic_launcher_1", "mipmap");
            localImage = imageFromResourceId(activity, default_id);
        } else {
            localImage = new UMImage(activity, imageUrl);
        }
        return localImage;
    }

    /**
     * 资源id为0时使用默认图标
     */
    public static UMImage imageFromResourceOrDefault(Activity activity, int resId) {
        int resourceId = resId;
        if (resourceId == 0) {
            int default_id = getResourceId(activity, "ic_launcher_1", "mipmap");
            resourceId = default_id;
        }
        return imageFromResourceId(activity, resourceId);
    }

    /**
     * Resolves a resource by name and type in the app's own package; Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    private static int getResourceId(Activity activity, String ic_launcher_share, String mipmap) {
        return activity.getResources().getIdentifier(ic_launcher_share, mipmap, activity.getPackageName());
    }

    /**
     * Shared builder for every share in this class. Null or empty text is not attached. The
     * platform array picks the mode: more than one entry sets the board's display list, and
     * exactly one sets the target platform, so {WEIXIN} gives setPlatform(WEIXIN). Null or empty
     * sets neither. The listener is attached only when non-null.
     */
    private static ShareAction createShareAction(Activity activity, String text,
                                                 SHARE_MEDIA[] mediaForSharedList,
                                                 UMShareListener listener) {
        ShareAction shareAction = new ShareAction(activity);
        if (!TextUtils.isEmpty(text)) {
            shareAction.withText(text);
        }
        if (mediaForSharedList != null && mediaForSharedList.length > 1) {
            shareAction.setDisplayList(mediaForSharedList);
        } else if (mediaForSharedList != null && mediaForSharedList.length == 1) {
            shareAction.setPlatform(mediaForSharedList[0]);
        }
        if (listener != null) {
            shareAction.setCallback(listener);
        }
        return shareAction;
    }


    private static UMImage imageFromResourceId(Activity activity, int resourceId) {
        return new UMImage(activity, resourceId);
    }

    /**
     * Puts value on the system clipboard as plain text, with key as the clip label.
     */
    private static void copyToClipboard(Context context, String key, String value) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(key, value);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * 分享到单个平台，有Bitmap时直接分享图片
     */
    private static void shareSingleMedia(Activity activity, String webLink, String title, int icon,
                                         String localImageUrl, String content,
                                         SHARE_MEDIA singleMedia, Bitmap bitmap,
                                         ToastShareListener listener) {
        // A bitmap takes priority: url, title, icon and content are then ignored and the image is
        // shared to this one platform.
        if (bitmap != null) {
            shareBitmapTo(activity, bitmap, singleMedia, listener);
        } else {
                ShareAction shareAction = createShareAction(activity, "", new SHARE_MEDIA[]{singleMedia}, listener);
                UMWeb web = new UMWeb(webLink);
                web.setTitle(title);
                // An icon of -1 (INVALID_ID) takes the thumbnail from localImageUrl; any other id
                // is used as a drawable, and 0 falls back to the launcher icon.
                web.setThumb(icon == INVALID_ID ? imageFromPathOrDefault(activity, localImageUrl) : imageFromResourceOrDefault(activity, icon));
                // Concatenating with "" turns a null content into the text "null" rather than
                // passing null.
                web.setDescription(content + "");
                shareAction.withMedia(web);
                shareAction.share();
        }
    }

    /**
     * Same web-page assembly as shareSingleMedia, but for any number of platforms; the platform
     * count decides between share() and open() below.
     */
    private static void shareWebPage(Activity activity, String webLink, String title, int icon,
                                     String localImageUrl, String content, SHARE_MEDIA[] mediaForShare,
                                     UMShareListener listener) {
        ShareAction shareAction = createShareAction(activity, "", mediaForShare, listener);
        UMWeb web = new UMWeb(webLink);
        web.setTitle(title);
        web.setThumb(icon == INVALID_ID ? imageFromPathOrDefault(activity, localImageUrl) : imageFromResourceOrDefault(activity, icon));
        web.setDescription(content + "");
        shareAction.withMedia(web);
        // With exactly one platform the action shares to it; in every other case, null included,
        // the share board is opened.
        if (mediaForShare!=null && mediaForShare.length==1){
            shareAction.share();
        }else {
            shareAction.open();
        }
    }

    /**
     * 直接使用Bitmap分享
     */
    public static void shareBitmap(Activity activity, Bitmap bitmap, ToastShareListener listener) {
        // A null bitmap does nothing. Otherwise the dialog opens with an empty url, which hides
        // the copy-link row, and with the bitmap set, so each platform button shares the image
        // instead of a web page.
        if (bitmap == null) {
            return;
        }
        showShareDialog(activity, "", "", INVALID_ID, "", "", bitmap, listener);
    }

    /**
     * 分享Bitmap到指定平台
     */
    public static void shareBitmapTo(Activity activity, Bitmap bitmap, SHARE_MEDIA
            platform, ToastShareListener listener) {
        if (bitmap == null) {
            return;
        }
        // The image serves as its own thumbnail, and its compressStyle is set to SCALE before it
        // is attached to a single-platform action.
        UMImage image = new UMImage(activity, bitmap);
        image.setThumb(image);
        image.compressStyle = UMImage.CompressStyle.SCALE;
        ShareAction action = createShareAction(activity, "", new SHARE_MEDIA[]{platform},
                listener);
        action.withMedia(image);
        action.share();
    }

    /**
     * 小程序分享微信
     */
    public static void shareMiniProgram(Activity activity, String webLink, String title,
                                        UMImage image, String path, String userName) {
        // The card always goes to WEIXIN, and no listener is set, so the caller gets no success or
        // failure callback.
        UMMin umMin = new UMMin(webLink);
        umMin.setPath(path);
        umMin.setUserName(userName);
        umMin.setTitle(title);
        umMin.setThumb(image);
        ShareAction action = createShareAction(activity, "", new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN},
                null);
        action.withMedia(umMin);
        action.share();
    }

    private static void showShareDialog(final Activity a, final String url, final String title,
                                        final int resourceId, final String localImageUrl,
                                        final String content, final Bitmap bitmap,
                                        final ToastShareListener listener) {
        // Returns at once while a dialog from this class is showing, so repeated calls don't stack
        // dialogs.
        if (dialogShowing) {
            return;
        }
        View contentView = LayoutInflater.from(a).inflate(R.layout.dialog_self_share, null);
        final Dialog dialog = new Dialog(a, R.style.common_dialog);

        dialog.setContentView(contentView);
        // Registered before show() so that any dismissal, not only a button click, clears the
        // flag.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        dialog.show();
        dialogShowing = true;
        // One handler serves all buttons. The three platform ids share through shareSingleMedia.
        // Copy-link copies url, shows a toast and calls the listener's onLinkCopied. The cancel
        // button matches no branch. Every click then dismisses the dialog, which resets
        // dialogShowing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.ll_share_wx) {
                    shareSingleMedia(a, url, title, resourceId, localImageUrl, content,
                            SHARE_MEDIA.WEIXIN, bitmap, listener);
                } else if (id == R.id.ll_share_wxpyq) {
                    shareSingleMedia(a, url, title, resourceId, localImageUrl, content,
                            SHARE_MEDIA.WEIXIN_CIRCLE, bitmap, listener);
                } else if (id == R.id.ll_share_qq) {
                    shareSingleMedia(a, url, title, resourceId, localImageUrl, content,
                            SHARE_MEDIA.QQ, bitmap, listener);
                } else if (id == R.id.ll_copy_link) {
                    copyToClipboard(a, "Url", url);
                    showToast(a, "链接已复制");
                    if (listener != null) {
                        listener.onLinkCopied(url);
                    }
                }
                dialog.dismiss();
            }
        };
        // A null or empty url hides the copy-link row, for example for image-only shares from
        // shareBitmap.
        if (TextUtils.isEmpty(url)) {
            contentView.findViewById(R.id.ll_copy_link).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.ll_share_wx).setOnClickListener(clickListener);
        contentView.findViewById(R.id.ll_share_wxpyq).setOnClickListener(clickListener);
        contentView.findViewById(R.id.ll_share_qq).setOnClickListener(clickListener);
        contentView.findViewById(R.id.ll_copy_link).setOnClickListener(clickListener);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);

        // Zero decor padding, full width and bottom gravity make the dialog span the bottom edge
        // of the screen.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    /**
     * resourceId becomes the thumbnail drawable; 0 gives the launcher icon, while INVALID_ID
     * switches to the path route with an empty path.
     */
    public static void showShareDialogWithIcon(Activity a, String url, String title, int resourceId,
                                               String content, ToastShareListener listener) {
        showShareDialog(a, url, title, resourceId, "", content, null, listener);
    }

    /**
     * Simple and WithUrl both give the dialog a new ToastShareListener for feedback; Simple also
     * passes an empty image path.
     */
    public static void showShareDialogSimple(Activity a, String url, String title, String content) {
        showShareDialogWithLink(a, url, title, "", content, new ToastShareListener(a));
    }

    public static void showShareDialogWithUrl(Activity a, String url, String title,
                                              String localImageUrl, String content) {
        showShareDialogWithLink(a, url, title, localImageUrl, content, new ToastShareListener(a));
    }

    public static void showShareDialogWithLink(Activity a, String url, String title,
                                               String localImageUrl, String content,
                                               ToastShareListener listener) {
        // INVALID_ID makes the dialog's web shares take their thumbnail from localImageUrl.
        showShareDialog(a, url, title, INVALID_ID, localImageUrl, content, null, listener);
    }


    public static void shareWithListener(Activity a, String title, String content, String url, boolean fromAd,
                                         SHARE_MEDIA[] targetMedia,
                                         UMShareListener listener) {
        // The ad path shares plain text, with title as the text and no web media. As in
        // shareWebPage, a single platform calls share() and anything else calls open().
        if (fromAd) {
            // With no web media attached, only the title text is shared.
            ShareAction action = createShareAction(a, title, targetMedia, listener);
            if (targetMedia != null && targetMedia.length == 1) {
                action.share();
            } else {
                action.open();
            }
        } else {
            // Non-ad path: the web page gets no icon id and a null image path, so its thumbnail
            // goes through imageFromPathOrDefault.
            shareWebPage(a, url, content, INVALID_ID, null, title, targetMedia, listener);
        }
    }

    /**
     * Shows msg as a toast through Toasty's builder.
     */
    private static void showToast(Context context, String msg) {
        Toasty.builder().setText(msg).show();
    }

    /**
     * All four callbacks are empty, so share results produce no feedback.
     */
    public static class EmptyShareListener implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    }

    public static class ToastShareListener implements UMShareListener {
        /**
         * Held weakly so a pending share callback does not keep the activity alive.
         */
        private WeakReference<Activity> activityRef;

        public ToastShareListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The favorite target is matched by its enum name, and its toast is shown before the
            // exclusion list is checked.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                showToast(activityRef.get(), "收藏成功啦");
            } else {
                // The platforms listed here, such as MORE, SMS and EMAIL, get no success toast;
                // every other platform gets one.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS &&
                        platform != SHARE_MEDIA.EMAIL &&
                        platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE &&
                        platform != SHARE_MEDIA.TUMBLR &&
                        platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST &&

                        platform != SHARE_MEDIA.LINKEDIN &&
                        platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS &&

                        platform != SHARE_MEDIA.YNOTE &&
                        platform != SHARE_MEDIA.EVERNOTE) {
                    showToast(activityRef.get(), "分享成功啦");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Same exclusion list as onResult: these platforms show no failure toast.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS && platform != SHARE_MEDIA.EMAIL &&
                    platform != SHARE_MEDIA.FLICKR && platform != SHARE_MEDIA.FOURSQUARE && platform != SHARE_MEDIA.TUMBLR &&
                    platform != SHARE_MEDIA.POCKET && platform != SHARE_MEDIA.PINTEREST &&

                    platform != SHARE_MEDIA.LINKEDIN &&
                    platform != SHARE_MEDIA.INSTAGRAM && platform != SHARE_MEDIA.GOOGLEPLUS &&

                    platform != SHARE_MEDIA.YNOTE &&
                    platform != SHARE_MEDIA.EVERNOTE) {
                showToast(activityRef.get(), "分享失败啦");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation shows a toast for every platform, with no exclusion list.
            showToast(activityRef.get(), "分享取消了");
        }

        /**
         * Empty hook, called by the dialog's copy-link button after the url is copied; subclasses
         * can override it.
         */
        public void onLinkCopied(String link) {

        }
    }
}
