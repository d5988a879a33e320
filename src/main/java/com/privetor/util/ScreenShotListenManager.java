/*
 * Detects new screenshots by watching the MediaStore internal and external image tables with two
 * ContentObservers that run on the main looper. On each change notification, the newest image row
 * is queried and its path, taken date and size are read. isScreenshot then tests them against the
 * listening start time, a 6 s window, the real screen size and a list of path keywords. A
 * screenshot is passed to the listener once per path, with repeats filtered by a small recent-path
 * list. Callers use create and startListening on the main thread, set a listener, and later call
 * stopListening.
 */
package com.privetor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 检测截屏 监听类
 * 监听截屏成功事件
 */
public class ScreenShotListenManager {

    private static final String TAG = "ScreenShotListenManager";

    /**
     * 时间线容差值 6000ms
     * 该值过大的弊端：容易造成误判；该值过小的弊端：检测不到截屏事件
     */
    private static final long TIME_WITHIN = 6000;
    /**
     * 读取媒体数据库时需要读取的列，其中 WIDTH 和 HEIGHT 字段在 API 16 後才有
     */
    private static final String[] LEGACY_PROJECTION = {
            Media.DATA,
            Media.DATE_TAKEN,
    };
    /**
     * Used for every query on API 16 and above, including the Bundle query on API 30 and above.
     */
    private static final String[] PROJECTION = {
            Media.DATA,
            Media.DATE_TAKEN,
            Media.WIDTH,
            Media.HEIGHT,
    };
    /**
     * 校验的关键词，关键词较通用，可匹配大多数机型的截屏文件路径，如需增加也可在此数组中添加
     */
    private static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap",
            "截屏"
    };
    /**
     * Static and shared by all instances, so only the first constructor measures the screen; a
     * later instance retries only while it is still null.
     */
    private static Point screenSize = null;
    /**
     * Recently delivered paths used for de-duplication; it is only touched on the main thread,
     * through the main-looper handler or through methods guarded by checkMainThread.
     */
    private final List<String> recentPaths = new ArrayList<>();
    /**
     * Bound to the main looper, so observer callbacks and the queries they start run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private ScreenshotListener listener;
    /**
     * Images taken before this moment are rejected; stopListening resets it to 0.
     */
    private long startTimeMillis;
    // 内部存储器内容观察者
    private MediaObserver internalObserver;
    // 外部存储器内容观察者
    private MediaObserver externalObserver;

    private ScreenShotListenManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        }
        this.context = context;
        if (screenSize == null) {
            screenSize = getRealScreenSize();
            if (screenSize != null) {
                Log.d(TAG, "Screen Real Size: " + screenSize.x + " * " + screenSize.y);
            } else {
                Log.w(TAG, "Get screen real size failed.");
            }
        }
    }

    /**
     * Throws IllegalStateException off the main thread; the message names one stack frame, or null
     * when the stack has fewer than four frames.
     */
    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final StackTraceElement[] ste = Thread.currentThread()
                    .getStackTrace();
            String callingClassMethod = null;
            if ((ste != null) && (ste.length >= 4)) {
                callingClassMethod = ste[3].toString();
            }
            throw new IllegalStateException(
                    "Call the method must be in main thread: "
                            + callingClassMethod);
        }
    }

    /**
     * Returns true for a path already in the list. Otherwise it records the path and returns
     * false. At 20 entries, the five oldest are dropped first, so the list goes from 20 to 15 and
     * then to 16.
     */
    private boolean isRecentlyHandled(String path) {
        if (recentPaths.contains(path)) {
            return true;
        } else {
            if (recentPaths.size() >= 20) {
                for (int i = 0; i < 5; i++) {
                    recentPaths.remove(0);
                }
            }
            recentPaths.add(path);
            return false;
        }
    }

    /**
     * 判断指定的文件是否是截屏生成的文件
     *
     * @param path              已拍摄的照片的路径
     * @param takenDate         已拍摄的照片的日期
     * @param displayDimensions 已拍摄照片的尺寸数组，其中第一个元素是照片的宽度，第二个元素是照片的高度
     */
    private boolean isScreenshot(String path, long takenDate, int... displayDimensions) {
        // 判断依据一: 时间判断
        // 如果加入数据库的时间在开始监听之前, 或者与当前时间相差超过容差值, 则认为当前没有截屏
        if ((takenDate < startTimeMillis) || (System.currentTimeMillis() - takenDate > TIME_WITHIN)) {
            // E.g. listening started at 10,000 ms and the image was taken at 12,000 ms; at 19,000
            // ms the gap is 7,000 ms, which is over 6,000 ms, so it is rejected.
            return false;
        }

        // 判断依据二: 尺寸判断
        if (screenSize != null) {
            // Expects at least two values, width then height, as processMedia passes them.
            int width = displayDimensions[0];
            int height = displayDimensions[1];
            // Either orientation fits. On a 1080x2340 screen, a 2340x1080 image passes through the
            // second clause, and 1440x2560 fails both. A -1 size from a failed decode is never
            // larger than the screen, so it passes.
            if (!((width <= screenSize.x && height <= screenSize.y)
                    || (height <= screenSize.x && width <= screenSize.y))) {
                return false;
            }
        }

        // 判断依据三: 路径判断
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Lower-casing makes the keyword match case-insensitive, so ".../Screenshots/a.png"
        // matches "screenshot".
        String lowerPath = path.toLowerCase();
        for (String keyword : SCREENSHOT_KEYWORDS) {
            if (lowerPath.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 读取图片尺寸
     */
    private Point readImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image header is read and no bitmap is allocated; if decoding fails, outWidth
        // and outHeight are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        return new Point(imageWidth, imageHeight);
    }

    /**
     * 获取屏幕的真实尺寸，包括屏幕装饰所消耗的像素（例如状态栏）。
     */
    private Point getRealScreenSize() {
        Point screenSize = null;
        try {
            screenSize = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // getRealSize on API 17 and above includes system decorations. Older versions try the
            // getRawWidth and getRawHeight methods by reflection. If that fails, they fall back to
            // getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(screenSize);
            } else {
                try {
                    Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                    Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                    screenSize.set(
                            (Integer) mGetRawWidth.invoke(display),
                            (Integer) mGetRawHeight.invoke(display)
                    );
                } catch (Exception e) {
                    screenSize.set(display.getWidth(), display.getHeight());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    /**
     * 处理查询结果，无论是内部存储器还是外部存储器操作都是执行此处
     *
     * @param uri 查询对应的uri
     */
    private void queryLatestMedia(Uri uri) {
        Cursor cursor = null;
        try {
            // The query is limited to the newest row. Any other image
            // added in the same change is not examined.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{Media.DATE_ADDED});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = context.getContentResolver().query(uri, PROJECTION, queryArgs, null);
            } else {
                // Older versions put the newest-first order and "limit 1" in the sort-order
                // string; below API 16, the projection has no size columns.
                cursor = context.getContentResolver().query(
                        uri,
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? LEGACY_PROJECTION : PROJECTION,
                        null, null, "date_added desc limit 1"
                );
            }

            if (cursor == null) {
                Log.e(TAG, "Deviant logic.");
                return;
            }
            if (!cursor.moveToFirst()) {
                Log.d(TAG, "Cursor no data.");
                return;
            }

            // getColumnIndex returns -1 for a column the cursor lacks, which sends the width and
            // height lookup to readImageSize below.
            int dataColumn = cursor.getColumnIndex(Media.DATA);
            int dateTakenColumn = cursor.getColumnIndex(Media.DATE_TAKEN);
            int widthColumn = -1;
            int heightColumn = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widthColumn = cursor.getColumnIndex(Media.WIDTH);
                heightColumn = cursor.getColumnIndex(Media.HEIGHT);
            }

            String data = cursor.getString(dataColumn);
            long dateTaken = cursor.getLong(dateTakenColumn);
            int width = -1;
            int height = -1;
            if (widthColumn >= 0 && heightColumn >= 0) {
                width = cursor.getInt(widthColumn);
                height = cursor.getInt(heightColumn);
            } else {
                //如果cursor中无宽高列则从文件读取尺寸
                Point size = readImageSize(data);
                width = size.x;
                height = size.y;
            }

            processMedia(data, dateTaken, width, height);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In the finally block, so the cursor is also closed on the early returns and after
            // exceptions.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void processMedia(String data, long dateTaken, int width, int height) {
        if (isScreenshot(data, dateTaken, width, height)) {
            Log.d(TAG, "ScreenShot: path = " + data + "; size = "
                    + width + " * " + height + "; date = " + dateTaken);
            // Because of short-circuit evaluation, a path is only recorded as handled while a
            // listener is set, so a screenshot seen with no listener is not remembered.
            if (listener != null && !isRecentlyHandled(data)) {
                listener.onScreenshotTaken(data);
            }
        } else {
            Log.w(TAG, "Media content changed, but not screenshot: path = "
                    + data + "; size = " + width + " * " + height
                    + "; date = " + dateTaken);
        }
    }

    /**
     * 创建对象
     *
     * @param context context
     * @return ScreenShotListenManager
     */
    public static ScreenShotListenManager create(Context context) {
        // Fails with IllegalStateException off the main thread, and the constructor rejects a null
        // context with IllegalArgumentException.
        checkMainThread();
        return new ScreenShotListenManager(context);
    }

    /**
     * 设置监听回调
     */
    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * 开始监听contentResolve
     */
    public void startListening() {
        // The dedup list is cleared and the start time stamped before the observers are
        // registered, so only images taken from now on can pass isScreenshot.
        checkMainThread();
        recentPaths.clear();
        startTimeMillis = System.currentTimeMillis();
        internalObserver = new MediaObserver(Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaObserver(Media.EXTERNAL_CONTENT_URI, handler);
        context.getContentResolver().registerContentObserver(
                Media.INTERNAL_CONTENT_URI, false, internalObserver);
        context.getContentResolver().registerContentObserver(
                Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    }

    /**
     * 停止监听并释放监听
     */
    public void stopListening() {
        // Each unregister has its own try block, so a failure on one table still releases the
        // other. Setting the fields to null makes a second stop call a no-op for the observers.
        checkMainThread();

        if (internalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(internalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            internalObserver = null;
        }
        if (externalObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            externalObserver = null;
        }
        startTimeMillis = 0;
        recentPaths.clear();
    }

    /**
     * 截屏回调
     */
    public interface ScreenshotListener {
        void onScreenshotTaken(String screenshotPath);
    }

    /**
     * 媒体内容观察者(观察媒体数据库的改变)
     */
    private class MediaObserver extends ContentObserver {

        private Uri uri;

        public MediaObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        /**
         * The selfChange flag is ignored; every notification re-queries the newest row of the
         * table this observer was created for.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            queryLatestMedia(uri);
        }
    }

}
