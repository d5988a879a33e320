/*
 * Non-instantiable helper with one entry point. takePhoto asks for camera and storage permissions,
 * then starts RegistrationCameraActivity through QQResult with a maximum of one picture. Each
 * returned result becomes one callback: onSuccess with a File for the first path, onCancel when no
 * path came back, or onFailed on refusal or error. The Subscription is bound to the activity
 * through addToActivity.
 */
package com.caltevio.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.branerio.permission.PermissionRequest;
import com.branerio.result.QQResult;
import com.ralrevel.toc.module.accident.RegistrationCameraActivity;

import java.io.File;
import java.util.ArrayList;

import app.extensions.SubscriptionExtensionsKt;
import kotlin.Pair;
import rx.Subscription;

/**
 * Takes one photo of a document with the app's licence camera (camera and storage permissions
 * first) and hands the picture file to the callback.
 */
public class PhotoUtil {

    public interface Callback {
        void onSuccess(File file);

        void onFailed(String msg);

        void onCancel();
    }

    private PhotoUtil() {
    }

    /**
     * A refused permission or a camera error reports onFailed; leaving the camera without a
     * picture reports onCancel. The result is dropped once the activity is destroyed.
     */
    public static void takePhoto(final Activity activity, final Callback callback) {
        PermissionRequest.with(activity, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(() -> {
                    Subscription subscription = QQResult.INSTANCE.with(activity)
                            .startWithPairs(new Intent(activity, RegistrationCameraActivity.class), new Pair<String, Object>("max", 1))
                            .subscribe(intent -> {
                                // A null intent and a missing or empty result_pics list are all
                                // treated as a cancel, not as a failure.
                                ArrayList<String> pics = intent == null ? null : intent.getStringArrayListExtra("result_pics");
                                if (pics == null || pics.isEmpty()) {
                                    callback.onCancel();
                                } else {
                                    callback.onSuccess(new File(pics.get(0)));
                                }
                            }, e -> callback.onFailed(e.getMessage() == null ? "拍照失败" : e.getMessage()));
                    SubscriptionExtensionsKt.addToActivity(subscription, activity);
                }, denied -> callback.onFailed("没有相机权限"));
    }
}
