/*
 * Runs a full-screen camera screen that takes a photo or picks one from the gallery, shows it for
 * confirmation, then passes the file to any registered static callback. A camera shot is scaled
 * down, kept in photo and saved to imagePath on a background thread. A gallery pick instead points
 * imagePath at the chosen file. The photo field selects the view: null means onStart returns to
 * the live preview, and non-null keeps the result view. imageSource is "1" for camera or "2" for
 * gallery and goes to VinPhotoHelper's listener.
 */
package com.caltevio.activity.comstoncamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.toc.component.camera.CameraLayout;
import com.caltevio.activity.BaseTitleActivity;
import com.caltevio.activity.R;
import com.privetor.util.FileUtil;
import com.privetor.util.Analytics;
import com.privetor.util.VinCameraLauncher;
import com.privetor.util.ImageUtil;
import com.privetor.util.AppUtils;
import com.privetor.util.ThreadUtils;
import com.ralrevel.toc.helper.VinPhotoHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class VinCameraActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Default target for camera shots; onPhotoCaptured resets imagePath to this because a gallery
     * pick replaces it with the picked file's path.
     */
    String imagePath = FileUtil.getFile("image").getPath()
            + File.separator + "came.png";// 图片路径
    /**
     * Only records the user's choice and swaps the icon; the flash itself is switched on with
     * openFlash just before a shot is taken.
     */
    boolean flashOn = false;
    String imageSource = "1";// 图片来源是相册还是拍照 1-拍照,2-相册
    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.camera_view)
    CameraLayout cameraView;
    @BindView(R.id.index_img)
    ImageView indexImg;
    @BindView(R.id.temp_img)
    ImageView tempImg;
    @BindView(R.id.fr_pre)
    FrameLayout frPre;
    @BindView(R.id.fl_cl)
    FrameLayout flCl;
    /**
     * Null while previewing; set after a capture or a gallery decode, and onStart and re_camere
     * rely on that to choose the view.
     */
    Bitmap photo;
    @BindView(R.id.album)
    View album;//相册
    @BindView(R.id.camera)
    View camera;//拍照
    @BindView(R.id.re_camere)
    TextView reCamere;//重新拍摄
    @BindView(R.id.flash)
    View flash;//闪光灯
    @BindView(R.id.sure)
    TextView sure;//确认

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The inherited title bar is removed and the root painted black before the layout is set,
        // so the camera fills the screen.
        contentContainer.removeView(titleBar);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
        setContentView(R.layout.activity_vin_camera);
        ButterKnife.bind(this);
        // 显示示例图片
        showSampleImage();
    }

    public void onPreviewStart() {
    }

    public void onPreviewStop() {
    }

    /**
     * 显示示例图片
     */
    public void showSampleImage() {
        indexImg.setVisibility(View.VISIBLE);
        Picasso.with(this).load(R.drawable.pic_driving_license).into(indexImg);
        // Ends in showCameraPreview, so the first view is always the live preview with the sample
        // overlay on top.
        showCameraPreview();
    }

    /**
     * 展示摄像预览界面
     */
    public void showCameraPreview() {
        tempImg.setVisibility(View.GONE);
        reCamere.setVisibility(View.GONE);
        indexImg.setVisibility(View.VISIBLE);
        camera.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.VISIBLE);
        sure.setVisibility(View.GONE);
        // Drops the last result bitmap so a stale shot is not kept in the hidden view.
        tempImg.setImageBitmap(null);
        back.setVisibility(View.VISIBLE);
        flash.setVisibility(View.VISIBLE);
        // 可点击
        findViewById(R.id.camera).setClickable(true);
    }


    /**
     * 显示拍照或相册图片的结果界面
     */
    public void showPhotoResult() {
        // Leaves back and flash unchanged; each caller hides those itself before or after calling
        // this.
        cameraView.setVisibility(View.GONE);
        tempImg.setVisibility(View.VISIBLE);
        reCamere.setVisibility(View.VISIBLE);
        indexImg.setVisibility(View.GONE);
        camera.setVisibility(View.GONE);
        sure.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The camera restarts on every start, but the preview layout is restored only when no
        // photo is held, so a shot awaiting confirmation keeps the result view.
        cameraView.start();

        if (photo == null) {
            // 现在展示的是拍照预览界面
            showCameraPreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        cameraView.stop();
        // Hidden on stop; showCameraPreview makes it visible again.
        indexImg.setVisibility(View.GONE);
    }


    /**
     * 拍照完成后的处理
     */
    private void onPhotoCaptured(io.fotoapparat.result.BitmapPhoto result) {
        // The dialog is dismissed at the end on both the null and the non-null path.
        showProgressDialog("图像处理中");
        if (result != null) {
            imageSource = "1";
            imagePath = FileUtil.getFile("image").getPath()
                    + File.separator + "came.png";
            photo = result.bitmap;
            uploadBitmap(photo);//转换bitmap，保存本地
            camera.setVisibility(View.GONE);
            sure.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
            flash.setVisibility(View.GONE);
            showPhotoResult();//更换UI
            // 停止预览
            cameraView.stop();
            // 展示临时图片
            tempImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tempImg.setImageBitmap(photo);
        } else {
            // No bitmap came back, so the shutter disabled in onClick is re-enabled for another
            // try.
            findViewById(R.id.camera).setClickable(true);
        }
        loadingDialog.dismissDialog();
    }


    public void uploadBitmap(Bitmap bitmap) {
        // The "image" folder is made here, as nothing before the first picture makes it.
        new File(imagePath).getParentFile().mkdirs();
        // Folder creation runs on the calling thread before the save is queued, so the background
        // write always finds the directory; quality is 100.
        ThreadUtils.execute(() -> ImageUtil.saveJpeg(new File(imagePath), bitmap, 100));
    }


    @OnClick({R.id.back, R.id.flash, R.id.album, R.id.camera, R.id.re_camere, R.id.sure})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.flash://闪光灯
                if (flashOn) {
                    // Only the icon changes here; nothing reaches the camera until the next
                    // shutter press.
                    findViewById(R.id.flash).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_photograph_flashlight_close));
                    flashOn = false;
                } else {
                    findViewById(R.id.flash).setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_photograph_flashlight_open));
                    flashOn = true;
                }
                break;
            case R.id.album://相册
                Analytics.trackEvent("拍照行驶证页面点击系统相册", "来源", "拍照行驶证页面");
                com.dranotia.photoalbum.data.ThemeData.setInstance(new com.dranotia.photoalbum.data.ThemeData.ThemeBuilder()
                        .setTintColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setAccentColor(getResources().getColor(R.color.colorPrimary))
                        .setTextColor(getResources().getColor(R.color.text1))
                        .build());
                // Request code 1000 is the one onActivityResult handles, and maxSelectable(1)
                // limits the result to a single path.
                startActivityForResult(com.ralrevel.matisse.Matisse.from(this)
                        .choose(com.ralrevel.matisse.MimeType.ofImage())
                        .maxSelectable(1)
                        .createIntent(), 1000);
                break;
            case R.id.camera://拍照
                if (flashOn) {
                    cameraView.openFlash();
                }
                // Scaling by 0.25 shrinks each side to a quarter, e.g. a 4000x3000 capture becomes
                // 1000x750; the lambda returns null because the callback expects a value, and the
                // shutter is disabled below to block a second shot until the result arrives.
                cameraView.takePicture().toBitmap(io.fotoapparat.result.transformer.ResolutionTransformersKt.scaled(0.25f)).whenAvailable(result -> {
                    onPhotoCaptured(result);
                    return null;
                });
                // 不可点击
                findViewById(R.id.camera).setClickable(false);
                break;
            case R.id.re_camere://重新拍摄
                // Clearing photo makes a later onStart return to the preview too.
                photo = null;
                cameraView.start();
                // 现在展示的是拍照预览界面
                showCameraPreview();
                break;
            case R.id.sure://确定
                // 延迟回调图片文件
                if (VinPhotoHelper.INSTANCE.getPhotoListener() != null) {
                    // The callback is posted 50 ms later and checked again because finish() runs
                    // right after; if both VinPhotoHelper and VinCameraLauncher have callbacks,
                    // both fire and finish() is called twice.
                    new android.os.Handler().postDelayed(() -> {
                        if (VinPhotoHelper.INSTANCE.getPhotoListener() != null) {
                            VinPhotoHelper.INSTANCE.getPhotoListener().onCaptured(new File(imagePath), imageSource);
                        }
                    }, 50L);
                    finish();
                }
                if (VinCameraLauncher.imageCallback != null) {
                    new android.os.Handler().postDelayed(() -> {
                        if (VinCameraLauncher.imageCallback != null) {
                            VinCameraLauncher.imageCallback.onImageCaptured(new File(imagePath));
                        }
                    }, 50L);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the current view as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1000:
                List<String> pathResults = com.ralrevel.matisse.Matisse.obtainPathResult(data);
                String destinationPath;
                // An empty result list or a blank path is ignored, keeping the previous imagePath
                // and imageSource.
                if (pathResults.size() != 0) {
                    destinationPath = pathResults.get(0);
                    if (!AppUtils.isBlank(destinationPath)) {
                        imageSource = "2";
                        imagePath = destinationPath;
                        // The view swap waits 300 ms, and the file is decoded inside that runnable
                        // on the main thread; back and flash become INVISIBLE here, not GONE as
                        // after a camera shot.
                        new Handler().postDelayed(() -> {
                            camera.setVisibility(View.GONE);
                            sure.setVisibility(View.VISIBLE);
                            back.setVisibility(View.INVISIBLE);
                            flash.setVisibility(View.INVISIBLE);
                            tempImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            photo = ImageUtil.decode(new File(destinationPath));
                            tempImg.setImageBitmap(photo);
                            showPhotoResult();
                        }, 300);
                    }
                }
                break;
        }
    }
}
