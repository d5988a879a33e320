/*
 * Singleton ShareApi implementation that turns app share requests into Umeng share calls.
 * applyConfig must run first to store the ShareConfig and register platform credentials, and
 * shareLink and shareTextOnly read config.platforms directly. Most share methods build media
 * (UMWeb, UMImage or text) and resolve a listener through ShareActionFactory. They then either
 * open the library's board or share directly, depending on how many platforms they target. The
 * ShareParams methods instead inflate a custom layout and show it through showBoard; on a click
 * they map the view id to one platform and reuse the matching ...ToPlatforms method.
 */
package app.push.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import app.extensions.StringUtil;
import app.share.api.ShareApi;
import app.share.api.ShareResultListener;
import app.share.model.ShareParams;

import java.util.Map;

/**
 * 社交分享管理器
 */
public class SocialShareManager implements ShareApi {


    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static SocialShareManager instance;
    /**
     * Set only by applyConfig and null until then; the factory methods tolerate a null config, but
     * shareLink and shareTextOnly dereference it.
     */
    private ShareConfig config;

    // 内部组件：封装 ShareAction 构建逻辑
    private ShareActionFactory actionFactory = new ShareActionFactory();

    private SocialShareManager() {}

    /**
     * 获取应用图标资源ID（mipmap 中的 ic_launcher_1）
     */
    private int getAppIconResId(Activity activity) {
        // Looks up the launcher icon by name at runtime; Resources.getIdentifier returns 0 when
        // the package has no mipmap named ic_launcher_1.
        return activity.getResources().getIdentifier("ic_launcher_1", "mipmap", activity.getPackageName());
    }

    /**
     * 获取单例实例
     *
     * @return SocialShareManager实例
     */
    public static SocialShareManager getInstance() {
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner check stops two threads that both passed the outer one from creating two managers.
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 分享Bitmap图片到配置中的平台
     */
    @Override
    public void shareBitmap(Activity activity, Bitmap bitmap, UMShareListener listener ,ShareBoardlistener shareBoardlistener) {
        // A null bitmap returns silently, and no callback fires.
        if (bitmap == null) return;
        UMImage image = actionFactory.imageFromBitmap(activity, bitmap);
        image.compressStyle = UMImage.CompressStyle.SCALE;

        UMShareListener resolved = actionFactory.resolveListener(activity, config, listener);
        // Platforms come from config, or from the four-platform default when config is null.
        // open() is used whatever the platform count, unlike the ...ToPlatforms methods, which
        // switch to share() for a single platform.
        actionFactory.imageAction(activity, image, config, resolved,shareBoardlistener).open();
    }

    /**
     * 分享微信小程序到微信
     */
    @Override
    public void shareMiniProgram(Activity activity, String title, String text, UMImage thumb,String path,String userName) {
        // Goes straight to WEIXIN with share(); no listener or board callback is attached, and
        // config is not consulted.
        UMMin umMin = new UMMin(title);
        umMin.setPath(path);
        umMin.setUserName(userName);
        umMin.setTitle(text);
        umMin.setThumb(thumb);
        new ShareAction(activity).withMedia(umMin).setPlatform(SHARE_MEDIA.WEIXIN).share();
    }

    @Override
    public void shareMedia(final Activity activity, final String url, final String title,
                           final int imageResId, final String description, final ShareParams params, final UMShareListener listener) {
        // params.shareMode is used as a layout resource id. The inflated view becomes the dialog
        // content, and params.platforms maps its button ids to platforms.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(params.shareMode, null);
        WindowManager.LayoutParams windowParams = params.windowParams;
        final Map<Integer, SHARE_MEDIA> platforms = params.platforms;

        // The anonymous listener is app.share.api.ShareResultListener, which the import selects
        // over this package's toast listener, and it receives the clicked view id.
        actionFactory.showBoard(activity, view, platforms, windowParams, new ShareResultListener() {
            @Override
            public void onResult(int viewId) {
                // A view id that is absent from the map starts no share but is still forwarded to
                // params.listener. A mapped id shares to that single platform, which takes the
                // direct share() path.
                SHARE_MEDIA target = platforms.get(viewId);
                if (target != null) {
                    shareLinkToPlatforms(activity, url, title, imageResId, description,
                            new SHARE_MEDIA[]{target}, listener, null);
                }
                ShareResultListener cb = params.listener;
                if (cb != null) cb.onResult(viewId);
            }
        });
    }

    @Override
    public void shareText(final Activity activity, final String text, final ShareParams params, final UMShareListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(params.shareMode, null);
        WindowManager.LayoutParams windowParams = params.windowParams;
        final Map<Integer, SHARE_MEDIA> platforms = params.platforms;

        actionFactory.showBoard(activity, view, platforms, windowParams, new ShareResultListener() {
            @Override
            public void onResult(int viewId) {
                // Same click flow as shareMedia, but it routes to shareTextToPlatforms with a
                // single-element array.
                SHARE_MEDIA target = platforms.get(viewId);
                if (target != null) {
                    shareTextToPlatforms(activity, text, new SHARE_MEDIA[]{target}, listener ,null);
                }
                ShareResultListener cb = params.listener;
                if (cb != null) cb.onResult(viewId);
            }
        });
    }

    @Override
    public void release(Activity activity) {
        // Releases the UMShareAPI instance obtained for this activity.
        UMShareAPI.get(activity).release();
    }

    /**
     * 分享链接到指定平台
     */
    @Override
    public void shareToPlatforms(Activity activity,
                                 String url,
                                 String title,
                                 String thumbUrl,
                                 String description,
                                 SHARE_MEDIA[] platforms,
                                 UMShareListener listener, ShareBoardlistener shareBoardlistener) {
        UMWeb web = actionFactory.webPage(url, title);
        // An empty thumbUrl falls back to the launcher icon resource; otherwise the string is
        // handed to UMImage as the thumbnail source.
        if (StringUtil.isEmpty(thumbUrl)) {
            int iconResId = getAppIconResId(activity);
            web.setThumb(actionFactory.imageFromResource(activity, iconResId));
        } else {
            web.setThumb(new UMImage(activity, thumbUrl));
        }
        web.setDescription(description);

        UMShareListener resolved = actionFactory.resolveListener(activity, config, listener);
        ShareAction action = actionFactory.buildWebAction(activity, web, platforms, resolved, shareBoardlistener);
        // platforms must be non-null. More than one platform opens the board and exactly one
        // shares directly; an empty array also reaches share(), with no platform set.
        if (platforms.length > 1) {
            action.open();
        } else {
            action.share();
        }
    }

    /**
     * 分享Bitmap图片到指定平台
     */
    @Override
    public void shareBitmapToPlatforms(Activity activity,
                                       Bitmap bitmap,
                                       SHARE_MEDIA[] platforms,
                                       UMShareListener listener, ShareBoardlistener shareBoardlistener) {
        if (bitmap == null) return;
        UMImage image = actionFactory.imageFromBitmap(activity, bitmap);
        image.compressStyle = UMImage.CompressStyle.SCALE;

        UMShareListener resolved = actionFactory.resolveListener(activity, config, listener);
        // imageAction first applies config's platforms, and the platforms argument is then applied
        // on top. For example, {QQ} calls setPlatform(QQ) and then share().
        ShareAction action = actionFactory.imageAction(activity, image, config, resolved, shareBoardlistener);
        if (platforms.length > 1) {
            action.setDisplayList(platforms);
            action.open();
        } else if (platforms.length == 1) {
            action.setPlatform(platforms[0]);
            action.share();
        }
    }

    /**
     * 分享链接到配置中的平台
     */
    @Override
    public void shareLink(Activity activity,
                          String url,
                          String title,
                          String thumbUrl,
                          String description,
                          UMShareListener listener, ShareBoardlistener shareBoardlistener) {
        UMWeb web = actionFactory.webPage(url, title);
        if (StringUtil.isEmpty(thumbUrl)) {
            int iconResId = getAppIconResId(activity);
            web.setThumb(new UMImage(activity, iconResId));
        } else {
            web.setThumb(new UMImage(activity, thumbUrl));
        }
        web.setDescription(description);

        UMShareListener resolved = actionFactory.resolveListener(activity, config, listener);
        // Reads config.platforms directly, so applyConfig must already have run. The board is
        // opened whatever the platform count.
        actionFactory.buildWebAction(activity, web, config.platforms, resolved,shareBoardlistener).open();
    }

    /**
     * 纯文字分享（无链接），使用配置中的平台
     */
    @Override
    public void shareTextOnly(Activity activity, String text, UMShareListener listener , ShareBoardlistener shareBoardlistener) {
        // Null text returns silently, while an empty string still goes ahead.
        if (text == null) return;
        UMShareListener resolved = actionFactory.resolveListener(activity, config, listener);
        // Has the same config precondition as shareLink.
        actionFactory.buildTextAction(activity, text, config.platforms, resolved, shareBoardlistener).open();
    }

    /**
     * 以链接的形式分享到指定平台
     */
    @Override
    public void shareLinkToPlatforms(Activity activity,
                                     String url,
                                     String title,
                                     int imageResId,
                                     String description,
                                     SHARE_MEDIA[] platforms,
                                     UMShareListener listener,
                                     ShareBoardlistener shareBoardlistener) {
        UMWeb web = actionFactory.webPage(url, title);
        // A resource id of 0 is treated as "no image given", and the launcher icon is used
        // instead.
        if (imageResId == 0) {
            int iconResId = getAppIconResId(activity);
            web.setThumb(actionFactory.imageFromResource(activity, iconResId));
        } else {
            web.setThumb(new UMImage(activity, imageResId));
        }
        web.setDescription(description);

        UMShareListener resolved = actionFactory.resolveListener(activity, config, listener);
        ShareAction action = actionFactory.buildWebAction(activity, web, platforms, resolved,shareBoardlistener);
        // Uses the same count rule as shareToPlatforms: more than one platform opens the board,
        // otherwise share() is called.
        if (platforms.length > 1) {
            action.open();
        } else {
            action.share();
        }
    }

    @Override
    public void shareWebPage(final Activity activity, final String url, final String title, final String thumbUrl, final String description, final ShareParams params, final UMShareListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(params.shareMode, null);
        WindowManager.LayoutParams windowParams = params.windowParams;
        final Map<Integer, SHARE_MEDIA> platforms = params.platforms;

        actionFactory.showBoard(activity, view, platforms, windowParams, new ShareResultListener() {
            @Override
            public void onResult(int viewId) {
                SHARE_MEDIA target = platforms.get(viewId);
                if (target != null) {
                    // Reuses shareToPlatforms with a single-element array, so the thumbnail
                    // fallback and direct share() apply. The board callback is null because the
                    // custom dialog has already made the choice.
                    shareToPlatforms(activity, url, title, thumbUrl, description,
                            new SHARE_MEDIA[]{target}, listener, null);
                }
                ShareResultListener cb = params.listener;
                if (cb != null) cb.onResult(viewId);
            }
        });
    }

    @Override
    public void shareTextToPlatforms(Activity activity, String text, SHARE_MEDIA[] platforms, UMShareListener listener , ShareBoardlistener shareBoardlistener) {
        UMShareListener resolved = actionFactory.resolveListener(activity, config, listener);
        ShareAction action = actionFactory.buildTextAction(activity, text, platforms, resolved ,shareBoardlistener);
        // platforms must be non-null; an empty or single-element array takes the share() branch.
        if (platforms.length > 1) {
            action.open();
        } else {
            action.share();
        }
    }

    @Override
    public void shareLinkWithType(Activity activity, String url, String title, int imageResId, String description, UMShareListener listener, ShareBoardlistener shareBoardlistener) {
        UMWeb web = actionFactory.webPage(url, title);
        if (imageResId == 0) {
            int iconResId = getAppIconResId(activity);
            web.setThumb(actionFactory.imageFromResource(activity, iconResId));
        } else {
            web.setThumb(new UMImage(activity, imageResId));
        }
        web.setDescription(description);

        UMShareListener resolved = actionFactory.resolveListener(activity, config, listener);
        // Unlike shareLink, this goes through webAction, so a null config falls back to the
        // default platforms instead of failing.
        actionFactory.webAction(activity, web, config, resolved ,shareBoardlistener).open();
    }

    @Override
    public void shareBitmapWithParams(final Activity activity, final Bitmap bitmap, final ShareParams params, final UMShareListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(params.shareMode, null);
        WindowManager.LayoutParams windowParams = params.windowParams;
        final Map<Integer, SHARE_MEDIA> platforms = params.platforms;

        actionFactory.showBoard(activity, view, platforms, windowParams, new ShareResultListener() {
            @Override
            public void onResult(int viewId) {
                SHARE_MEDIA target = platforms.get(viewId);
                if (target != null) {
                    // Routes through shareBitmapToPlatforms with one target, so a null bitmap is
                    // dropped there without sharing; params.listener is still notified.
                    shareBitmapToPlatforms(activity, bitmap, new SHARE_MEDIA[]{target}, listener, null);
                }
                ShareResultListener cb = params.listener;
                if (cb != null) cb.onResult(viewId);
            }
        });
    }

    @Override
    public void applyConfig(ShareConfig cfg) {
        // config and cfg are the same object, so the checks below read the stored config, and cfg
        // must be non-null.
        config = cfg;
        // 初始化相关平台配置
        if (cfg.weixinEnabled) {
            // Registers credentials with Umeng's PlatformConfig only for the enabled platforms;
            // this method does not touch disabled ones.
            PlatformConfig.setWeixin(cfg.weixinAppId, cfg.weixinAppSecret);
        }
        if (config.qqEnabled) {
            PlatformConfig.setQQZone(config.qqAppId, config.qqAppKey);
        }
        if (config.dingEnabled) {
            PlatformConfig.setDing(config.dingAppKey);
        }
        if (config.weiboEnabled) {
            PlatformConfig.setSinaWeibo(config.weiboAppKey, config.weiboAppSecret, config.weiboRedirectUrl);
        }
        if (config.dingEnabled) {
            PlatformConfig.setDing(config.dingAppKey);
        }
        if (config.weiboEnabled) {
            PlatformConfig.setSinaWeibo(config.weiboAppKey, config.weiboAppSecret, config.weiboRedirectUrl);
        }
    }

    /**
     * Returns the stored config, which is null before applyConfig runs.
     */
    public ShareConfig getConfig(){
        return config;
    }

}
