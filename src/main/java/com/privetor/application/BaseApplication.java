/*
 * Application entry point whose onCreate runs the start-up steps in a fixed order, and whose
 * accessors answer sign-in and channel questions from stored preferences and the build channel.
 * The DataLoader is created lazily on first use and kept for the life of the process. Every
 * sign-in check comes down to whether the stored "username" value is non-empty.
 */
package com.privetor.application;

import android.app.Application;
import android.text.TextUtils;

import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.application.AppLifecycleObserver;
import com.ralrevel.toc.application.d.PushShareLauncher;
import com.ralrevel.toc.helper.AppInitializer;
import com.ralrevel.toc.helper.AppPrefs;
import com.ralrevel.toc.helper.CacheHelper;

import app.route.UrlRouter;

/**
 * Start work of the app's Application: opens the DataLoader (and with it the "share"
 * preferences), loads the city table (the cached copy, else the bundled one), registers the routes, tracks the activities and prepares push and share. The
 * SDK setup that needs the user's privacy consent runs through AppInitializer, here only when the
 * consent was given on an earlier start; on the first start the consent page runs it.
 */
public class BaseApplication extends Application {
    /**
     * Created once by getDataLoader and reused by every later load.
     */
    private DataLoader dataLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Called first only for its side effect: it creates the DataLoader before the later steps
        // run. The return value is unused.
        getDataLoader();
        CacheHelper.INSTANCE.loadCityCache();
        registerActivityLifecycleCallbacks(AppLifecycleObserver.INSTANCE);
        UrlRouter.INSTANCE.registerRoutes();
        PushShareLauncher.onStartup();
        // isAppFirstIn is true on a first start, so the consent-gated init is skipped then.
        if (!AppPrefs.INSTANCE.isAppFirstIn()) {
            AppInitializer.INSTANCE.init();
        }
    }

    public DataLoader getDataLoader() {
        if (dataLoader == null) {
            dataLoader = DataLoader.getInstance(this);
        }
        return dataLoader;
    }

    /**
     * The signed-in user's phone number, stored as "username" at login; null when signed out.
     * (Context.getDeviceId() is the platform's virtual-device id, so the phone is read here.)
     */
    public String getPhone() {
        return getDataLoader().load(this, "username", null);
    }

    public boolean hasDeviceId() {
        // Null and the empty string both count as no number, so hasDeviceId and isLoggedIn are
        // false for either.
        return !TextUtils.isEmpty(getPhone());
    }

    public boolean isLoggedIn() {
        return hasDeviceId();
    }

    public String getChannelId() {
        return AppUtils.getChannel(this);
    }

    public boolean isTestChannel() {
        // The constant is on the left, so a null channel gives false instead of throwing.
        return "fortest".equals(getChannelId());
    }
}
