/*
 * Asks for camera and storage permissions and, once they are granted, opens VinCameraActivity. It
 * then stores a one-shot ImageCallback in a static field. When that callback is invoked with a
 * file, it calls start on the caller's CaptureCallback, then reports the file or an error, and
 * finally clears itself.
 */
package com.privetor.util;

import android.app.Activity;
import android.content.Intent;

import com.caltevio.activity.comstoncamera.VinCameraActivity;
import com.ralrevel.toc.module.carloan.CarLoanActivity;
import com.ralrevel.toc.module.executor.ExecutorActivity;
import com.branerio.permission.PermissionRequest;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 跳转扫描VIN页面帮助类
 */

public class VinCameraLauncher {
    /**
     * Static and shared. It is set only after permission is granted and the camera page is
     * started, and it becomes null again after its first invocation.
     */
    public static ImageCallback imageCallback;

    public static void launchVinCamera(Activity activity, CaptureCallback callback) {
        PermissionRequest.with(activity, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").request(() -> {
            Intent intent = new Intent(activity, VinCameraActivity.class);//跳转照相页面
            // The "from" extra is only added when the caller is a CarLoanActivity or an
            // ExecutorActivity.
            if (activity instanceof CarLoanActivity || activity instanceof ExecutorActivity) {
                intent.putExtra("from", "CarLoanActivity");
            }
            activity.startActivity(intent);
            imageCallback = file -> {
                CaptureCallback innerCallback = new WeakReference<>(callback).get();
                if (innerCallback != null) {
                    // start is called before either result; a null file is reported through
                    // onError with a fixed message instead of onImageSaved.
                    innerCallback.start();
                    if (file != null) {
                        innerCallback.onImageSaved(file);
                    } else {
                        innerCallback.onError("识别失败,请重新拍照");
                    }
                }
                imageCallback = null;
            };
        });

    }

    public interface CaptureCallback {
        void start();

        void onError(String msg);

        void onImageSaved(File file);
    }

    public interface ImageCallback {
        void onImageCaptured(File file);
    }

}
