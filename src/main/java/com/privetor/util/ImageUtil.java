/*
 * Bitmap helpers plus a thin front end to the image loader from ImageLoaderProvider. The load
 * methods all funnel into loadImage, which turns ImageOptions (built by ImageOptionsBuilder and
 * often shared through ImageOptionsFactory) into loader settings, with -1 meaning no placeholder
 * or error resource. resizeBitmap chains calcTargetSize, scaleRatio, scaleByFactor and centerCrop
 * to scale an image so it covers a capped target size and then cut out its center. The other
 * methods decode bitmaps from raw resources, Base64, files and URLs, save JPEGs and make photo
 * paths. centerCrop recycles its input, while scaleByFactor can return its input unchanged, so
 * callers must track which bitmap they still own.
 */
package com.privetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;

import com.privetor.imgloader.ImageLoader;
import com.privetor.imgloader.ImageLoaderProvider;
import com.privetor.imgloader.filter.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

@Deprecated
public class ImageUtil {
    /**
     * 最大宽度
     */
    public static final int MAX_WIDTH = 2048;
    /**
     * 最大高度
     */
    public static final int MAX_HEIGHT = 2048;

    private static Context appContext;

    /**
     * 对图片进行适当压缩
     * <br/>
     * 图片资源为{@code @raw}文件夹下的资源
     *
     * @param context           上下文对象
     * @param resId             图片资源
     * @param maxWidthPixels    最大宽度（单位pixels）
     * @param maxHeightPixels   最大高度（单位pixels）
     * @return                  压缩后的位图
     */
    public static Bitmap decodeScaledResource(Context context, int resId, int maxWidthPixels, int maxHeightPixels) {
        // Decodes the raw resource at full size, then scaleBitmap scales it down or up to fit
        // inside the given box while keeping its aspect ratio.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        Bitmap temp = BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
        return ImageUtil.scaleBitmap(temp, maxWidthPixels, maxHeightPixels);
    }

    /**
     * 将base64编码的字符串解析为位图
     */
    public static Bitmap decodeBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            // Only the PNG data-URL prefix is stripped; any other prefix is passed to the decoder
            // as it is. Invalid Base64 throws IllegalArgumentException and non-image bytes make
            // decodeByteArray return null, so both cases end as null.
            base64 = base64.replace("data:image/png;base64,", "");
            byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将位图输出为jpeg文件
     *
     * @param outputFile    输出文件
     * @param bitmap        位图对象
     * @param qualityInt    图片压缩质量
     */
    public static void saveJpeg(File outputFile, Bitmap bitmap, @IntRange(from = 0, to = 100) int qualityInt) {

        FileOutputStream fos = null;
        try {
            // Creating the stream truncates any existing file. A failure to open it is logged and
            // nothing is written. The bitmap is not recycled.
            fos = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInt, fos);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 判断图片是否可用
     */
    private static boolean isValid(Bitmap img) {
        if (img == null) {
            return false;
        }

        // A bitmap with zero width or height counts as unusable, the same as null.
        return img.getWidth() > 0 && img.getHeight() > 0;
    }

    public static boolean isEmptyString(String str) {
        // The literal text "null" is treated as empty, just like null and "".
        return (str == null) || "null".equals(str) || "".equals(str);
    }

    private static boolean checkPositive(int reqWidth, int reqHeight) {
        if (reqWidth > 0 && reqHeight > 0) {
            return true;
        }
        return false;
    }
    /**
     * 居中裁剪图片，原图在裁剪后被回收（结果即原图时除外）
     */
    public static Bitmap centerCrop(Bitmap inputBitmap, int reqWidth, int reqHeight) {
        if (!isValid(inputBitmap)) {
            return null;
        }

        if (!checkPositive(reqWidth, reqHeight)) {
            return null;
        }
        Bitmap resizedBitmap = null;
        try {
            int sourceWidth = inputBitmap.getWidth();
            int sourceHeight = inputBitmap.getHeight();
            int offsetX = 0;
            int offsetY = 0;
            // Each axis is handled on its own: a larger source gets a centered window, and a
            // smaller one makes the request shrink to the source size. Example: 300x200 cropped to
            // 100x100 gives offsets 100 and 50, and 80x200 cropped to 100x100 gives an 80x100
            // window at x 0, y 50.
            if (sourceWidth > reqWidth) {
                offsetX = (sourceWidth - reqWidth) / 2;
            } else {
                reqWidth = sourceWidth;
            }
            if (sourceHeight > reqHeight) {
                offsetY = (sourceHeight - reqHeight) / 2;
            } else {
                reqHeight = sourceHeight;
            }
            resizedBitmap = Bitmap.createBitmap(inputBitmap, offsetX, offsetY,
                    reqWidth, reqHeight);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The input is recycled unless createBitmap handed back that same object, which it can
            // do when the window covers the whole source. On an exception resizedBitmap stays
            // null, so the input is recycled and null is returned.
            if (resizedBitmap != inputBitmap && inputBitmap != null) {
                inputBitmap.recycle();
            }
        }

        return resizedBitmap;
    }
    /**
     * 加载资源图片，使用默认的选项但是不执行渐入动画
     *
     * @param imageUrl
     * @param view
     */
    public static void load(String imageUrl, ImageView view) {
        // -1 leaves placeholder and error unset, 0 means no blur, -1 sizes skip resizing, and the
        // false flags turn off both center crop and the fade.
        loadImage(imageUrl, -1, -1, 0, -1, -1, false, view, false, null);
    }

    /**
     * 根据ImageOptions加载图片
     *
     * @param imageUrl         图片url
     * @param imageView        显示图片的组件
     * @param imageLoadOptions 图片选项
     */
    public static void loadWithOptions(String imageUrl, ImageView imageView, ImageOptions imageLoadOptions) {

        loadWithOptionsAndCallback(imageUrl, imageView, imageLoadOptions, null);
    }

    /**
     * 根据ImageOptions和imageCallback，加载图片
     *
     * @param imageUrl         图片的url
     * @param imageView        显示图片的组件
     * @param imageLoadOptions imageOptions
     * @param imageCallback    回调
     */
    public static void loadWithOptionsAndCallback(String imageUrl, ImageView imageView, ImageOptions imageLoadOptions, ImageCallback imageCallback) {

        // An empty URL shows the placeholder directly and, unlike loadImage, does not call
        // imageCallback.
        if (TextUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(imageLoadOptions.getPlaceholder());
            return;
        }

        loadImage(imageUrl, imageLoadOptions.getErrorRes(), imageLoadOptions.getPlaceholder(),
                0, -1, -1, false, imageView, imageLoadOptions.useMemoryCache,
                imageCallback);
    }

    /**
     * 加载图片，使用默认选项且不执行渐现动画。通过回调通知加载结果
     *
     * @param imageUrl      图片的url
     * @param view          显示图片的view
     * @param imageCallback 回调
     */
    public static void loadWithCallback(String imageUrl, ImageView view, ImageCallback imageCallback) {
        loadImage(imageUrl, -1, -1, 0, -1, -1, false, view, false,
                imageCallback);
    }

    /**
     * 加载图片并缩放
     *
     * @param imageUrl         图片url
     * @param view             显示图像的view
     * @param maxWidthPixel    最大宽度
     * @param maxHeightPixel   最大高度
     * @param imageLoadOptions 图片选项，为null时使用默认选项
     * @param imageCallback    回调
     */
    public static void loadWithSize(String imageUrl, ImageView view, boolean centerCrop, int maxWidthPixel, int maxHeightPixel, ImageOptions imageLoadOptions, ImageCallback imageCallback) {
        // A null imageLoadOptions falls back to the shared default options from
        // ImageOptionsFactory.
        if (imageLoadOptions == null) {
            imageLoadOptions = ImageOptionsFactory.getOptions(ImageOptionsFactory.TYPE_DEFAULT);
        }

        loadImage(imageUrl, imageLoadOptions.getErrorRes(),
                imageLoadOptions.getPlaceholder(), 0, maxWidthPixel, maxHeightPixel, centerCrop, view,
                imageLoadOptions.useAnimation, imageCallback);

    }


    public static class ImageOptionsFactory {
        public static final int TYPE_FLAT = 1;
        public static final int TYPE_DEFAULT = 0;
        private static ImageOptions flatOptions;
        private static ImageOptions defaultOptions;

        /**
         * Each type's options are built once, on first request, and the same instance is returned
         * afterwards. Any type other than TYPE_FLAT gets the default options.
         */
        public static ImageOptions getOptions(int type) {
            if (type == TYPE_FLAT) {
                if (flatOptions == null) {
                    flatOptions = new ImageOptions.ImageOptionsBuilder().setAnimation(false).build();
                }
                return flatOptions;
            }
            if (defaultOptions == null) {
                defaultOptions = new ImageOptions.ImageOptionsBuilder().setMemoryCache(true).setDiskCache(true).setAnimation(true).build();
            }
            return defaultOptions;
        }

        public static ImageOptions forResource(@DrawableRes int res) {
            return forResourceWithCache(res, true);
        }

        public static ImageOptions forResourceWithCache(@DrawableRes int res, boolean memoryCache) {
            // Options are cached by resource id only, so the memoryCache value given on the first
            // call for a resource stays with it; later calls with another value get the cached
            // instance.
            ImageOptions ret = cachedOptions.get(res);
            if (ret == null) {
                ret = new ImageOptions.ImageOptionsBuilder().setError(res).setPlaceholder(res).setMemoryCache(memoryCache).build();
                cachedOptions.put(res, ret);
            }
            return ret;
        }

        /**
         * Maps drawable resource ids to the options that forResourceWithCache built for them.
         */
        private static final SparseArray<ImageOptions> cachedOptions = new SparseArray<>();
    }

    public static class ImageOptions {

        private boolean useAnimation;
        private boolean useMemoryCache;
        private boolean useDiskCache;
        private int placeholderRes;
        private int errorRes;

        public int getPlaceholder() {
            return placeholderRes;
        }

        public int getErrorRes() {
            return errorRes;
        }

        /**
         * Copies the builder's values, so changing the builder after build does not affect this
         * instance.
         */
        private ImageOptions(ImageOptionsBuilder ImageOptionsBuilder) {
            this.useAnimation = ImageOptionsBuilder.animation;
            this.useMemoryCache = ImageOptionsBuilder.memoryCache;
            this.useDiskCache = ImageOptionsBuilder.diskCache;
            this.placeholderRes = ImageOptionsBuilder.placeholder;
            this.errorRes = ImageOptionsBuilder.error;
        }

        public static class ImageOptionsBuilder {

            private boolean animation;
            private boolean memoryCache;
            private boolean diskCache;
            private int placeholder;
            private int error;

            /**
             * Animation and both caches default to on; placeholder and error stay 0 unless they
             * are set.
             */
            public ImageOptionsBuilder() {
                animation = true;
                memoryCache = true;
                diskCache = true;
            }

            public ImageOptions build() {
                return new ImageOptions(this);
            }

            public ImageOptionsBuilder setMemoryCache(boolean enable) {
                memoryCache = enable;
                return this;
            }

            public ImageOptionsBuilder setDiskCache(boolean enable) {
                diskCache = enable;
                return this;
            }

            public ImageOptionsBuilder setPlaceholder(@DrawableRes int resId) {
                placeholder = resId;
                return this;
            }

            public ImageOptionsBuilder setError(@DrawableRes int resId) {
                error = resId;
                return this;
            }

            public ImageOptionsBuilder setAnimation(boolean animate) {
                animation = animate;
                return this;
            }
        }
    }

    public static void loadImage(String imageUrl, int errorResourceId, int placeholderResourceId, float blurRadius, int outputWidth, int outputHeight, boolean centerCrop, ImageView imageView, boolean crossFade, final ImageCallback callback) {
        // A null, empty or "null" URL reports failure to the callback and shows the placeholder,
        // if there is one, without starting a load.
        if (isEmptyString(imageUrl)) {
            if (callback != null) {
                callback.onFailure();
            }
            if (-1 != placeholderResourceId) {
                imageView.setImageResource(placeholderResourceId);
            }
            return;
        }
        ImageLoader.Builder<Drawable> builder = ImageLoaderProvider.INSTANCE.drawableBuilder(imageView.getContext()).load(imageUrl);
        if (!crossFade) {
            builder.dontAnimate();
        }
        // A size is requested only when both dimensions are positive; otherwise no size is set on
        // the builder.
        if (outputHeight > 0 && outputWidth > 0) {
            builder.size(outputWidth, outputHeight);
        }
        // -1 marks no resource; any other value, 0 included, is passed on to the builder.
        if (-1 != placeholderResourceId) {
            builder.placeholder(placeholderResourceId);
        }
        if (-1 != errorResourceId) {
            builder.error(errorResourceId);
        }
        builder.centerCrop(centerCrop);
        builder.blurRadius(blurRadius);
        // The callback is driven from this Filter: accept reports success and isEnabled reports
        // failure, and both return false.
        Filter<Drawable> imageLoadListener = new Filter<Drawable>() {
            @Override
            public boolean accept(Drawable value) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return false;
            }

            @Override
            public boolean isEnabled() {
                if (callback != null) {
                    callback.onFailure();
                }
                return false;
            }
        };
        builder.listener(imageLoadListener).into(imageView);
    }

    public static void clearImageCache() {
    }

    /**
     * 按比例缩放图片
     *
     * @param origin 原图
     * @param ratio  比例
     * @return 新的bitmap
     */
    public static Bitmap scaleByFactor(Bitmap origin, float ratio) {
        if (!isValid(origin)) {
            return null;
        }
        // A ratio of 1 returns the same instance, so the result must not be treated as a separate
        // bitmap. Example: 200x100 at 0.5 gives a filtered 100x50 bitmap; an exception during
        // scaling is logged and yields null.
        if (ratio == 1) {
            return origin;
        }
        Bitmap newBM = null;
        try {
            int width = origin.getWidth();
            int height = origin.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newBM;
    }

    // scale a bitmap to resize it
    public static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The smaller factor is taken so the result fits inside reqWidth x reqHeight and keeps its
        // aspect ratio. Example: 400x200 into 100x100 gives factors 0.25 and 0.5, so the result is
        // 100x50.
        float scaleFactorWidth = (float) reqWidth / width;
        float scaleFactorHeight = (float) reqHeight / height;
        float scaleFactor = scaleFactorWidth < scaleFactorHeight ? scaleFactorWidth : scaleFactorHeight;
        matrix.postScale(scaleFactor, scaleFactor);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * 解析文件为位图
     */
    public static Bitmap decodeFile(File file) {
        Bitmap bm = null;
        try {
            // Exceptions are caught, and BitmapFactory returns null for a missing or undecodable
            // file, so the result is either a bitmap or null.
            bm = BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    // 加载url位图，使用http连接
    public static Bitmap downloadBitmap(String imageURL) {
        Bitmap bitmap = null;
        InputStream in = null;
        // A URL that does not open an HttpURLConnection fails the cast. Every failure, network
        // errors included, is logged and gives null.
        try {
            in = ((HttpURLConnection) new URL(imageURL).openConnection()).getInputStream();
            bitmap = BitmapFactory.decodeStream(in, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    public static String newPhotoPath(Context context) {
        // getDir creates the photos directory in the app's data area if needed; the file at the
        // returned path is not created here.
        File photoDir = context.getDir("photos", 0);
        if (photoDir == null) {
            photoDir = new File(context.getDir("", 0).getAbsolutePath() + "/photos");
        }
        // The UUID without dashes is 32 hex characters, so names have the form and_ plus those
        // characters plus .jpg.
        String uid = UUID.randomUUID().toString().replace("-", "");
        File file = new File(photoDir, "and_" + uid + ".jpg");
        return file.getAbsolutePath();
    }

    /**
     * loadImage also calls onFailure directly when the URL is empty, without starting a load.
     */
    public interface ImageCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Takes the larger ratio so the scaled image covers the target on both axes, and centerCrop
     * removes the excess. Example: 1000x500 to 200x200 gives 0.2 and 0.4, so 0.4 is used and the
     * result is 400x200.
     */
    private static float scaleRatio(int origWidth, int origHeight, int newWidth, int newHeight) {
        float widthRatio = (float) newWidth / origWidth;
        float heightRatio = (float) newHeight / origHeight;
        return (widthRatio > heightRatio) ? widthRatio : heightRatio;
    }

    public static void init(Context context) {
        appContext = context;
    }

    private static int[] calcTargetSize(int origWidth, int origHeight, int reqWidth, int reqHeight) {
        int[] result = new int[2];
        // A non-positive request uses the original size on that axis. Each axis is then capped at
        // 2048 and the other is scaled in proportion. Example: a 4096x3072 original with no
        // request gives 2048x1536, and a 1000x5000 request gives 409x2048 after truncation.
        int targetWidth = reqWidth > 0 ? reqWidth : origWidth;
        int targetHeight = reqHeight > 0 ? reqHeight : origHeight;
        if (targetWidth > MAX_WIDTH) {
            targetHeight = (int) (targetHeight * ((float) MAX_WIDTH / targetWidth));
            targetWidth = MAX_WIDTH;
        }
        if (targetHeight > MAX_HEIGHT) {
            targetWidth = (int) (targetWidth * ((float) MAX_HEIGHT / targetHeight));
            targetHeight = MAX_HEIGHT;
        }
        result[0] = targetWidth;
        result[1] = targetHeight;
        return result;
    }

    /**
     * 输入任意大小的图片，返回一张大小适当的图片
     *
     * @param inputBitmap  初始位图
     * @param outputWidth  指定的输出宽度 小于或等于0时使用原图宽度
     * @param outputHeight 指定的输出高度 小于或等于0时使用原图高度
     * @return 新的位图
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int outputWidth, int outputHeight) {
        if (!isValid(inputBitmap)) {
            return null;
        }
        int origWidth = inputBitmap.getWidth();
        int origHeight = inputBitmap.getHeight();
        int[] target = calcTargetSize(origWidth, origHeight, outputWidth, outputHeight);
        outputWidth = target[0];
        outputHeight = target[1];
        // The cover scale can overshoot one axis, so an oversized result is center-cropped to the
        // target; 1000x500 at 200x200 scales to 400x200 and is cropped at offset 100,0. centerCrop
        // recycles the scaled bitmap, which is inputBitmap itself when the ratio is 1.
        Bitmap newBitmap = scaleByFactor(inputBitmap,
                scaleRatio(origWidth, origHeight, outputWidth, outputHeight));
        // 新的图像宽或高的某一维度比目标大，则截取目标大小的中心部分
        if (newBitmap.getWidth() > outputWidth || newBitmap.getHeight() > outputHeight) {
            newBitmap = centerCrop(newBitmap, outputWidth, outputHeight);
        }
        return newBitmap;
    }

    /**
     * Fix image orientation
     */
    public static String fixOrientation(String photoPath) {
        // The path is always returned unchanged; the only effect is on the file's EXIF data, which
        // saveAttributes writes back. An IOException is logged and the path is still returned.
        String ret = photoPath;
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
                    break;
            }

            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /** Downloads an image on the calling (worker) thread. */
    public static Bitmap loadBitmap(String imageUrl) throws java.io.IOException {
        // Unlike downloadBitmap, I/O failures propagate to the caller. Once opened, the stream is
        // closed whether or not decoding succeeds, and undecodable data gives null.
        java.io.InputStream in = new java.net.URL(imageUrl).openStream();
        try {
            return android.graphics.BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** The picture in a file, or null when it can't be read. */
    public static Bitmap decode(File file) {
        // Unlike decodeFile, exceptions are not caught here, so a null file throws.
        return BitmapFactory.decodeFile(file.getPath());
    }
}
