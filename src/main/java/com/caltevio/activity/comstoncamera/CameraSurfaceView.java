/*
 * Shows a live camera preview on a SurfaceView through the legacy android.hardware.Camera API,
 * with controls for capture, focus, zoom, flash and sizes. The camera opens lazily: startPreview
 * registers holderCallback, and surfaceCreated opens the camera, optionally rotates it, configures
 * it, picks sizes, binds the holder and starts the preview. The single camera field is shared by
 * all methods. Some check it for null and skip their work, while choosePreviewSize, setPictureSize
 * and configureParameters dereference it directly. releaseCamera undoes the setup when the surface
 * is destroyed or setup fails.
 */
package com.caltevio.activity.comstoncamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import androidx.annotation.Nullable;
import androidx.annotation.IntRange;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.ralrevel.toc.module.search.CarIdentifyActivity;
import com.privetor.util.DialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements CameraHost {

    private Camera camera;
    /**
     * Kept so the view can test whether it is hosted by CarIdentifyActivity, which turns on the 90
     * degree rotation and width-first size matching, and so the permission dialog can cast it to
     * an Activity.
     */
    private Context context;

    public CameraSurfaceView(Context context) {
        super(context);
        this.context = context;
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * With no camera yet, opening is deferred to surfaceCreated via the callback; once a camera
     * exists this just restarts its preview.
     */
    public void startPreview() {
        if (camera == null) {
            getHolder().addCallback(holderCallback);
        } else {
            camera.startPreview();
        }
    }

    /**
     * The preview is stopped before release, and the field is nulled so null checks elsewhere see
     * no camera and openCamera can reopen. Exceptions are swallowed, so callers get no signal of
     * failure.
     */
    public void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getHolder().getSurface().release();
                }
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        // The order is needed because the size choice reads supported sizes from the opened
        // camera, and the holder must be bound before startPreview. If opening failed, camera is
        // null, the next call throws, and the catch releases the camera.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (camera == null) openCamera();
                if (context instanceof CarIdentifyActivity) {
                    rotateCamera(90);
                }

                configureParameters();
                setDefaultPictureSize();

                camera.setPreviewDisplay(getHolder());

                camera.startPreview();

            } catch (Exception e) {
                e.printStackTrace();
                releaseCamera();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            releaseCamera();
        }
    };

    /**
     * Releases any existing camera first, then opens the default back-facing one; success is false
     * only when opening throws, and surfaceCreated ignores the flag.
     */
    private boolean openCamera() {
        boolean success = false;
        try {
            releaseCamera();
            camera = Camera.open();
            success = true;
        } catch (Exception e) {
            camera = null;
        }
        return success;
    }

    /**
     * Torch mode keeps the flash lit while the preview runs; with no camera the
     * NullPointerException is caught and logged.
     */
    void turnOnFlash() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void turnOffFlash() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the JPEG callback is passed, with no shutter or raw callbacks; cbh is not used here,
     * and with no camera cb is never called.
     */
    @Override
    public void takePicture(final Camera.PictureCallback cb,
                            final Camera2Callbacks.PictureCallbackHolder cbh) {
        if (camera != null) {
            camera.takePicture(null, null, cb);
        }
    }

    /**
     * Focus areas use the driver's -1000 to 1000 space, so uiPos must already be mapped into it. A
     * 600 by 600 square around the point is clipped at the edges, e.g. x = 900 gives left 600 and
     * right 1000. Without focus-area support a plain autoFocus runs; below API 14 cb reports
     * failure at once.
     */
    @SuppressLint("NewApi")
    protected void autoFocus(Point uiPos, final Camera.AutoFocusCallback cb) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (camera != null) {
                final Camera.Parameters parameters = camera.getParameters();
                if (parameters.getMaxNumFocusAreas() <= 0) {
                    camera.autoFocus(cb);
                } else {
                    List<Camera.Area> areas = new ArrayList<>();
                    int left = uiPos.x - 300;
                    int top = uiPos.y - 300;
                    int right = uiPos.x + 300;
                    int bottom = uiPos.y + 300;
                    if (left < -1000) {
                        left = -1000;
                    }
                    if (top < -1000) {
                        top = -1000;
                    }
                    if (right > 1000) {
                        right = 1000;
                    }
                    if (bottom > 1000) {
                        bottom = 1000;
                    }
                    areas.add(new Camera.Area(new Rect(left, top, right,
                            bottom), 100));
                    parameters.setFocusAreas(areas);
                    // If the area is rejected it is only logged, and autofocus still runs with the
                    // camera's existing settings.
                    try {
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    camera.autoFocus(cb);
                }
            }

        } else {
            cb.onAutoFocus(false, camera);
        }

    }

    /**
     * JPEG at quality 100 and flash off are set unconditionally; focus and scene modes become auto
     * only when the device lists them, as unsupported values make setParameters throw.
     */
    private void configureParameters() {
        Camera.Parameters parameters = camera.getParameters();

        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> sceneModes = parameters.getSupportedSceneModes();
        if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        }
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        camera.setParameters(parameters);
    }

    /**
     * Out-of-range requests are rejected, not clamped: with max 30, setZoom(50) clamps to 30, the
     * comparison fails and false is returned with nothing set.
     */
    public boolean setZoom(@IntRange(from = 0L) int zoom) {
        boolean result = false;
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            int clampedZoom = Math.min(Math.max(zoom, 0), p.getMaxZoom());
            // only zoom levels inside the supported range are applied
            if (zoom == clampedZoom) {
                p.setZoom(clampedZoom);
                camera.setParameters(p);
                result = true;
            }
        }

        return result;

    }

    public int getZoom() {
        return camera == null ? 0 : camera.getParameters().getZoom();
    }

    /**
     * Chooses the best size from a list
     * based on whether width is expected
     * to be the largest
     *
     * @param expectMaxWidth true if width is expected to be the largest
     * @param width          desired width
     * @param height         desired height
     * @param allSizes       list of available sizes
     * @return the chosen size or null if none was found
     */
    @Nullable
    public Camera.Size chooseSizeByOrientation(
            boolean expectMaxWidth, int width, int height, List<Camera.Size> allSizes) {
        // When expectMaxWidth is false the two values are swapped. An exact size whose width
        // equals height and height equals width wins, e.g. a 1080x1920 view with expectMaxWidth
        // true matches a 1920x1080 size.
        if (!expectMaxWidth) {
            int tw = width;
            width = height;
            height = tw;
        }
        for (Camera.Size size : allSizes) {
            if (size.width == height && size.height == width) return size;
        }

        // Otherwise the size whose width/height ratio is nearest height/width is kept, earlier
        // entries winning ties; an empty list yields null.
        Camera.Size chosen = null;
        float desiredAspect = (float) height / width;
        float minAspectDiff = Float.MAX_VALUE;
        for (Camera.Size size : allSizes) {
            float aspect = (float) size.width / size.height;
            float aspectDiff = Math.abs(desiredAspect - aspect);
            if (aspectDiff < minAspectDiff) {
                minAspectDiff = aspectDiff;
                chosen = size;
            }
        }

        return chosen;
    }

    /**
     * Chooses a preview size for the view's dimensions,
     * falling back to the best supported size for the given
     * width and height, and applies it to the camera
     *
     * @param width  desired width
     * @param height desired height
     * @return the chosen size
     */
    public Camera.Size choosePreviewSize(int width, int height) {
        // Matching uses the view's current pixel size; width and height are used only for the
        // getOptimalSize fallback.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size previewSize =
                chooseSizeByOrientation(context instanceof CarIdentifyActivity, getWidth(),
                        getHeight(), sizes);

        if (previewSize == null) previewSize = getOptimalSize(sizes, width, height);

        parameters.setPreviewSize(previewSize.width, previewSize.height);

        camera.setParameters(parameters);

        return previewSize;
    }

    /**
     * Sets the camera's picture size to the supported
     * size that best matches the given dimensions
     *
     * @param width  desired width
     * @param height desired height
     */
    public void setPictureSize(int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();

        Camera.Size pictureSize = getOptimalSize(sizes, width, height);

        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(parameters);

    }

    public void rotateCamera(int degrees) {
        setRotation(degrees);
    }

    /**
     * Both sorts are stable, so sizes end up ascending by width with ties by height, and the
     * caller's list is reordered in place. For 2560x1920 against 1280x960, 1920x1080 and
     * 3264x2448: no exact match, the cross-multiplied test keeps the two 4:3 sizes, and 3264x2448
     * is the first covering both dimensions. An empty list makes the final get throw.
     */
    public Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {

        Collections.sort(sizes, new HeightComparator());
        Collections.sort(sizes, new WidthComparator());

        for (Camera.Size size : sizes) {
            if ((width == size.width) && (height == size.height)) {
                return size;
            }
        }

        List<Camera.Size> sameRatios = new ArrayList<>();

        for (Camera.Size size : sizes) {
            if (size.height * width == size.width * height)
                sameRatios.add(size);
        }

        for (Camera.Size size : sameRatios) {
            if (width <= size.width && height <= size.height) {
                return size;
            }
        }

        for (Camera.Size size : sizes) {
            if (width <= size.width && height <= size.height) {
                return size;
            }
        }

        // Nothing covers the request, so the widest size is returned.
        return sizes.get(sizes.size() - 1);
    }

    /**
     * degrees sets the rotation applied to captured JPEGs, while the preview on screen is turned
     * 90 degrees whatever the argument.
     */
    public void setRotation(int degrees) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(degrees);
            camera.setDisplayOrientation(90);
            camera.setParameters(parameters);
        }
    }

    /**
     * Back camera mounted at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0. Front
     * camera at 270 with the display at 0 gives 270, then (360 - 270) % 360 = 90 to offset the
     * mirrored preview. Any failure is swallowed.
     */
    public static void setCameraDisplayOrientation(Activity activity,
                                                   int cameraId, Camera camera) {
        try {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            int rotation = activity.getWindowManager().
                    getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);
        } catch (Exception e) {

        }

    }

    /**
     * The preview size is chosen first and its dimensions become the picture target; 2560x1920
     * matters only when orientation matching returns null.
     */
    public void setDefaultPictureSize() {
        Camera.Size pictureSize = choosePreviewSize(2560, 1920);
        this.setPictureSize(pictureSize.width, pictureSize.height);
    }

    /**
     * Adding 0.5 before truncating rounds to nearest: 10.5 dp at density 1.5 is 15.75, which
     * becomes 16.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = getDisplayMetrics(context).density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(metrics);

        return metrics;
    }

    /**
     * getOptimalSize sorts with this before WidthComparator, so height decides ties among equal
     * widths.
     */
    public class HeightComparator implements Comparator{

        @Override
        public int compare(Object lhs, Object rhs) {
            Camera.Size lhsSize = (Camera.Size) lhs;
            Camera.Size rhsSize = (Camera.Size) rhs;
            return lhsSize.height - rhsSize.height;
        }
    }

    public class WidthComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Camera.Size lhsSize = (Camera.Size) lhs;
            Camera.Size rhsSize = (Camera.Size) rhs;
            return lhsSize.width - rhsSize.width;
        }
    }

    /**
     * The dialog cannot be cancelled, and either button finishes the host, so context must be an
     * Activity.
     */
    private void showPermissionDialog() {
        new DialogBuilder((Activity) context)
                .setMessage("请到设置中打开应用的相机权限")
                .setTitle("提示").setCancelable(false).setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        }).setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        }).create().show();
    }

    /**
     * Null before surfaceCreated opens the camera and after releaseCamera.
     */
    public Camera getmCamera() {
        return camera;
    }
}
