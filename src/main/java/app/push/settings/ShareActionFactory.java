/*
 * Builds Umeng ShareAction objects for images, web links and plain text, and shows the custom
 * share-board dialog that SocialShareManager uses. Each build method creates a fresh ShareAction
 * and chooses a target from the platforms: one platform becomes a direct target, several become a
 * board list. It then attaches the media and callback and returns the action without opening it,
 * so the caller decides between open() and share(). resolveListener chooses which UMShareListener
 * those actions receive. showBoard keeps static state, a showing flag and a weak reference to the
 * hosting Activity, so that only one board is shown at a time across all factory instances.
 */
package app.push.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.umeng_sdks.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 友盟 ShareAction 构建封装类
 */
class ShareActionFactory {

    /**
     * 构建分享图片的 ShareAction
     *
     * @param activity     上下文 Activity
     * @param image        可直接传入 UMImage 的图片对象
     * @param config       分享配置，可为 null，此时使用默认平台
     * @param defaultListener 分享回调
     * @return 构建好的 ShareAction（还未调用 open/share）
     */
    public ShareAction imageAction(Activity activity,
                                   UMImage image,
                                   ShareConfig config,
                                   UMShareListener defaultListener,
                                   ShareBoardlistener shareBoardlistener) {
        // A null config falls back to a fresh ShareConfig, whose default platforms are WEIXIN,
        // WEIXIN_CIRCLE, QQ and QZONE, so the action still gets a four-entry display list.
        ShareConfig cfg = config == null ? new ShareConfig() : config;
        SHARE_MEDIA[] platforms = cfg.platforms;

        ShareAction action = new ShareAction(activity);
        // One platform becomes a direct target and several become the board's display list; a null
        // or empty array sets neither. For example, {QQ} calls setPlatform(QQ), while the
        // four-platform default calls setDisplayList with all four.
        if (platforms != null && platforms.length > 0) {
            if (platforms.length == 1) {
                action.setPlatform(platforms[0]);
            } else {
                action.setDisplayList(platforms);
            }
        }
        // The callback is passed through as given, and it can be null because resolveListener
        // returns config.listener for a config built without withListener.
        action.withMedia(image).setCallback(defaultListener);
        // The board click callback is optional and is attached only when one is supplied.
        if (shareBoardlistener != null ){
            action.setShareboardclickCallback(shareBoardlistener);
        }
        return action;
    }

    /**
     * 构建分享网页链接的 ShareAction
     *
     * @param activity     上下文 Activity
     * @param web          附带缩略图、描述的 UMWeb 对象
     * @param config       分享配置，可为 null，此时使用默认平台
     * @param defaultListener 分享回调
     * @return 构建好的 ShareAction
     */

    public ShareAction webAction(Activity activity,
                                 UMWeb web,
                                 ShareConfig config,
                                 UMShareListener defaultListener,
                                 ShareBoardlistener shareBoardlistener) {
        // Uses the same null-config fallback as imageAction, then leaves the platform choice to
        // buildWebAction.
        ShareConfig cfg = config == null ? new ShareConfig() : config;
        SHARE_MEDIA[] platforms = cfg.platforms;
        return buildWebAction(activity, web, platforms, defaultListener,shareBoardlistener);
    }

    /**
     * 构建分享网页链接到指定平台
     */
    public ShareAction buildWebAction(Activity activity,
                                      UMWeb web,
                                      SHARE_MEDIA[] platforms,
                                      UMShareListener listener, ShareBoardlistener shareBoardlistener) {
        // Takes the platform array exactly as given, with no config fallback, and applies the same
        // one-versus-many rule as imageAction.
        ShareAction action = new ShareAction(activity);
        if (platforms != null && platforms.length > 0) {
            if (platforms.length == 1) {
                action.setPlatform(platforms[0]);
            } else {
                action.setDisplayList(platforms);
            }
        }
        action.withMedia(web).setCallback(listener);
        if (shareBoardlistener != null ){
            action.setShareboardclickCallback(shareBoardlistener);
        }
        return action;
    }

    /**
     * 构建分享文字到指定平台
     */
    public ShareAction buildTextAction(Activity activity,
                                       String message,
                                       SHARE_MEDIA[] platforms,
                                       UMShareListener listener,
                                       ShareBoardlistener shareBoardlistener) {
        // Text variant of buildWebAction: it uses the same platform rule, but attaches message
        // with withText instead of a media object.
        ShareAction action = new ShareAction(activity);
        if (platforms != null && platforms.length > 0) {
            if (platforms.length == 1) {
                action.setPlatform(platforms[0]);
            } else {
                action.setDisplayList(platforms);
            }
        }
        action.withText(message).setCallback(listener);
        if (shareBoardlistener != null ){
            action.setShareboardclickCallback(shareBoardlistener);
        }
        return action;
    }

    /**
     * 提供给 SocialShareManager 统一获取回调的方法
     * 外部显式传入的优先；否则配置为空时使用默认提示监听器，不为空时使用 config.listener
     */
    public UMShareListener resolveListener(Activity activity,
                                           ShareConfig config,
                                           UMShareListener explicitListener) {
        // Precedence is the explicit listener first, then a new toast-showing ShareResultListener
        // from this package bound to activity when there is no config, and otherwise
        // config.listener, which may be null.
        if (explicitListener != null) return explicitListener;
        return config == null ? new ShareResultListener(activity) : config.listener;
    }

    /**
     * 从资源ID创建 UMImage
     */
    public UMImage imageFromResource(Activity activity, int resId) {
        return new UMImage(activity, resId);
    }

    /**
     * 从 Bitmap 创建 UMImage
     */
    public UMImage imageFromBitmap(Activity activity, Bitmap bitmap) {
        return new UMImage(activity, bitmap);
    }

    /**
     * 从路径或链接创建 UMImage
     */
    public UMImage imageFromPath(Activity activity, String path) {
        return new UMImage(activity, path);
    }

    /**
     * 构建UMWeb（网络链接消息对象）
     *
     * @param url         目标Url地址
     * @param title       消息标题
     */
    public UMWeb webPage(String url, String title) {
        // Only url and title are set here; callers add the thumbnail and description afterwards.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        return web;
    }

    // 分享面板是否正在显示，防止重复弹出；
    // 面板所在的 Activity 未关闭面板就销毁时（如旋转）不再算显示
    private static boolean isBoardShowing = false;
    /**
     * Holds the Activity weakly so the static field does not keep a finished screen alive; only
     * the duplicate-show check in showBoard reads it.
     */
    private static WeakReference<Activity> boardActivity = new WeakReference<>(null);
    /**
     * 统一展示分享面板 Dialog
     * 包含：显示 / 关闭分发 / 点击事件绑定
     */
    public void showBoard(final Activity activity,
                          final View rootView,
                          final Map<Integer, SHARE_MEDIA> platformMap,
                          WindowManager.LayoutParams windowParams,
                          final app.share.api.ShareResultListener onItemClick) {

        // A new board is refused only while the flag is set and the recorded Activity still exists
        // and is not destroyed. If that Activity was collected or destroyed without dismissing the
        // board, for example on rotation, the stale flag is ignored and a new dialog opens.
        Activity shown = boardActivity.get();
        if (isBoardShowing && shown != null && !shown.isDestroyed()) {
            return;
        }

        final Dialog dialog = new Dialog(activity, R.style.common_dialog);
        dialog.setContentView(rootView);

        // Any dismissal, whether from a button click or the user cancelling, clears the flag so
        // the next showBoard call can proceed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isBoardShowing = false;
            }
        });

        // The flag and Activity are recorded only once the dialog is shown, and click listeners
        // are bound afterwards; rootView is already the content view, so findViewById on it
        // reaches the buttons.
        dialog.show();
        isBoardShowing = true;
        boardActivity = new WeakReference<>(activity);

        // 所有平台按钮共用的点击监听
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                onItemClick.onResult(id);
                dialog.dismiss();
            }
        };

        // Map keys are view ids inside rootView; ids with no matching view are skipped silently,
        // and views that are not in the map get no listener.
        for (Map.Entry<Integer, SHARE_MEDIA> entry : platformMap.entrySet()) {
            View child = rootView.findViewById(entry.getKey());
            if (child != null) {
                child.setOnClickListener(clickListener);
            }
        }

        // Decor padding is cleared so the layout can reach the window edges. Caller-supplied
        // params replace the attributes wholesale; otherwise the existing attributes are widened
        // to full width and pinned to the bottom.
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        if (windowParams != null) {
            window.setAttributes(windowParams);
        } else {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }


}
