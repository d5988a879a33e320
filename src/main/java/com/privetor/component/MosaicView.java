/*
 * Lets the user draw strokes over an image and export the result. The base bitmap is scaled to fit
 * the view and centered, while strokes go onto a transparent overlay bitmap the size of the view.
 * Each finished stroke is kept in paths so that undo can erase it. getMosaicBitmap crops the
 * overlay to the image area and scales it back onto a full-size copy of the image, and
 * overlayCanvas exists only after onSizeChanged, so clear and updateMatrix do nothing before
 * layout.
 */
package com.privetor.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;

public class MosaicView extends View {

    /**
     * bitmap is the image drawn under the strokes, and mosaicBitmap is the overlay that
     * overlayCanvas draws into.
     */
    private Bitmap bitmap = null, mosaicBitmap;
    private Paint paint;
    private int color = Color.WHITE;
    /**
     * Starts at 7 px and sets the paint's initial stroke width.
     */
    private float strokeWidth = new Float(7), imageWidth, imageHeight;
    private Path currentPath;
    /**
     * Finished strokes in drawing order; undo takes the last one.
     */
    private LinkedList<Path> paths;
    private PorterDuffXfermode eraser;
    private Canvas overlayCanvas;
    private float lastX, lastY;
    private static final float TOUCH_TOLERANCE = 3;
    private boolean touchOutside = false;
    /**
     * Top-left corner of the displayed image inside the view, as x then y.
     */
    private float[] imageOffset = new float[2];

    public MosaicView(Context context) {
        this(context, null);
    }

    /**
     * imageMatrix maps bitmap pixels to view coordinates, and mosaicMatrix maps the cropped
     * overlay back to bitmap pixels.
     */
    Matrix mosaicMatrix, imageMatrix;

    private void updateMatrix() {
        if (null == overlayCanvas) return;
        // Fit-center: the larger of the two ratios decides which side fills the view. A 2000x1000
        // image in a 1000x1000 view gives ratios 2 and 1, so the image shows at 1000x500, scaled
        // by 0.5 and moved down (1000-500)/2 = 250, and mosaicMatrix scales by 2.
        float scale = 1.0f * bitmap.getWidth() / overlayCanvas.getWidth();
        float scaleHeight = 1.0f * bitmap.getHeight() / overlayCanvas.getHeight();
        imageMatrix = new Matrix();
        mosaicMatrix = new Matrix();
        if (scale >= scaleHeight) {
            imageWidth = overlayCanvas.getWidth();
            imageMatrix.postScale(1 / scale, 1 / scale);
            mosaicMatrix.postScale(scale, scale);
            imageHeight = bitmap.getHeight() / scale;
            imageOffset[0] = 0;
            imageOffset[1] = (overlayCanvas.getHeight() - imageHeight) / 2;
            imageMatrix.postTranslate(imageOffset[0], imageOffset[1]);
        } else {
            // Otherwise the image fills the height and is centered horizontally in the same way.
            imageHeight = overlayCanvas.getHeight();
            imageMatrix.postScale(1 / scaleHeight, 1 / scaleHeight);
            mosaicMatrix.postScale(scaleHeight, scaleHeight);
            imageWidth = bitmap.getWidth() / scaleHeight;
            imageOffset[0] = (overlayCanvas.getWidth() - imageWidth) / 2;
            imageOffset[1] = 0;
            imageMatrix.postTranslate(imageOffset[0], imageOffset[1]);
        }
    }

    /**
     * 清除所有涂鸦，恢复到初始状态。
     */
    public void clear() {
        if (null == overlayCanvas) return;

        // Replaces the overlay with a new blank bitmap and drops all strokes, so nothing remains
        // to undo.
        mosaicBitmap = Bitmap.createBitmap(overlayCanvas.getWidth(), overlayCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        overlayCanvas.setBitmap(mosaicBitmap);
        currentPath = null;
        paths = new LinkedList<>();
        invalidate();
    }


    public Bitmap applyMosaic(Bitmap originalImage, Bitmap mosaicImage) {
        if (null == originalImage) return null;

        // Draws the original at its own size, then crops the overlay to the displayed image
        // rectangle and scales the crop up with mosaicMatrix. Continuing the example, the crop at
        // (0, 250) of size 1000x500 is scaled by 2 to cover 2000x1000. Offsets and sizes are
        // truncated to int.
        Bitmap resultBitmap = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        resultCanvas.drawBitmap(originalImage, 0, 0, null);

        Bitmap realMosaic = Bitmap.createBitmap(mosaicImage, (int) imageOffset[0], (int) imageOffset[1],
                (int) imageWidth, (int) imageHeight);

        resultCanvas.drawBitmap(realMosaic, mosaicMatrix, null);

        return resultBitmap;

    }


    /**
     * 设置要涂鸦的基图像。
     *
     * @return 设置成功，返回true，否则，返回false。
     */
    public boolean setBitmap(Bitmap bitmap) {
        if (null == bitmap) return false;
        this.bitmap = bitmap;
        // Before the view has a size, updateMatrix returns at once and onSizeChanged sets up the
        // matrices later.
        updateMatrix();
        return true;
    }

    /**
     * 回退一步涂鸦线条。
     */
    public void undo() {
        if (paths.size() <= 0) {
            return;
        }
        Path p = paths.get(paths.size() - 1);
        // The last stroke is drawn again in CLEAR mode, which makes its pixels transparent in the
        // overlay, including any overlap with earlier strokes. The previous transfer mode is then
        // restored.
        Xfermode x = paint.getXfermode();
        paint.setXfermode(eraser);
        overlayCanvas.drawPath(p, paint);
        paths.remove(p);
        paint.setXfermode(x);
        // Dropping currentPath stops onDraw from drawing the erased stroke again.
        currentPath = null;
        invalidate();
    }

    /**
     * 获取当前涂鸦时的基图像。
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 获取当前设置的涂鸦线条颜色。
     */
    public int getColor() {
        return color;
    }

    /**
     * 获取当前涂鸦产生的结果图像。
     */
    public Bitmap getMosaicBitmap() {
        return applyMosaic(bitmap, mosaicBitmap);
    }

    /**
     * 获取当前设置的涂鸦线条宽度。
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Order matters: the image comes first, the overlay goes on top, then the stroke in
        // progress, which is not yet in the overlay.
        canvas.drawBitmap(bitmap, imageMatrix, null);
        canvas.drawBitmap(mosaicBitmap, 0, 0, null);
        if (currentPath != null) {
            canvas.drawPath(currentPath, paint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // With no image set, a blank one of the view size is created, so onDraw and updateMatrix
        // have a bitmap to use.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        // A size change starts a new empty overlay, and any strokes already in it are lost.
        mosaicBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(mosaicBitmap);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // A gesture that starts outside the image rectangle is swallowed until its ACTION_UP,
        // which resets the flag.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (x < imageOffset[0] || x > imageOffset[0] + imageWidth)
                touchOutside = true;

            if (y < imageOffset[1] || y > imageOffset[1] + imageHeight)
                touchOutside = true;
        }

        if (touchOutside) {

            if (MotionEvent.ACTION_UP == event.getAction())
                touchOutside = false;

            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events outside the image are skipped, so the stroke stays inside it.
                if (x < imageOffset[0] || x > imageOffset[0] + imageWidth)
                    ;
                else if (y < imageOffset[1] || y > imageOffset[1] + imageHeight)
                    ;
                else {
                    float dx = Math.abs(x - lastX);
                    float dy = Math.abs(lastY - y);
                    // Moves under 3 px on both axes are ignored. Each kept move adds a quadratic
                    // curve controlled by the last point and ending at the midpoint, which smooths
                    // the stroke. For example, a move from (10,10) to (20,14) gives a curve that
                    // ends at (15,12).
                    if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                        currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                        lastX = x;
                        lastY = y;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release the stroke is drawn into the overlay and saved for undo.
                overlayCanvas.drawPath(currentPath, paint);
                paths.add(currentPath);
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * 设置涂鸦线条的颜色。
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * 设置涂鸦线条的宽度。
     */
    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Sets up a stroke-style paint with round joins and square caps. eraser is the CLEAR mode
        // that undo uses.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(strokeWidth);
        eraser = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paths = new LinkedList<>();
    }
}
