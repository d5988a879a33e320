package com.privetor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏工具类
 */
public class ScreenshotUtils
{
    private static String TAG = "截图:";
    private static final int MAX_HEIGHT = 520;

    /**
     * The result is as wide as base and as tall as base plus the scaled
     * footer. Both overlays are scaled by the factor from footer's width. Example:
     * base at 1080x1920 and footer at 540x200 give f = 2, a 1080x400 footer and a 1080x2320
     * result.
     */
    public static Bitmap concatBitmaps(Bitmap base, Bitmap overlay, Bitmap footer)
    {
        int width = base.getWidth();
        float f = (float) width / footer.getWidth();
        Bitmap scaledOverlay = ImageUtil.scaleByFactor(overlay, f);
        Bitmap scaledFooter = ImageUtil.scaleByFactor(footer, f);
        int height = base.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height + scaledFooter.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0.0F, 0.0F, null);
        // overlay's bottom edge meets base's bottom edge, so it covers the lowest
        // part of base instead of adding height.
        canvas.drawBitmap(scaledOverlay, 0.0F, height - scaledOverlay.getHeight(), null);
        canvas.drawBitmap(scaledFooter, 0.0F, height, null);
        return result;
    }

    /**
     * 截取线性布局
     */
    public static Bitmap captureLinearLayout(LinearLayout layout) {
        // The height is the sum of the children's heights measured with measure(0, 0), which is
        // UNSPECIFIED mode. Margins are not counted. With no children the height is 0, and
        // createBitmap throws.
        int height = 0;
        for (int k = 0; ; k++) {
            if (k >= layout.getChildCount()) {
                // The layout is measured after its children and only supplies the bitmap width,
                // which can differ from the width on screen.
                layout.measure(0, 0);
                Bitmap.Config config = Bitmap.Config.RGB_565;
                Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), height, config);
                Canvas canvas = new Canvas(bitmap);
                // A new RGB_565 bitmap starts black, so areas the layout leaves undrawn would
                // otherwise show black.
                canvas.drawColor(Color.WHITE);
                layout.draw(canvas);
                return bitmap;
            }
            layout.getChildAt(k).measure(0, 0);
            height += layout.getChildAt(k).getMeasuredHeight();
        }
    }

    /**
     * Only rows currently attached to the ListView are summed and drawn, so off-screen rows are
     * not in the image. The bitmap is returned even if opening or writing the file fails.
     */
    public static Bitmap saveListView(ListView listView, String paths)
    {
        int height = 0;
        for (int k = 0; k < listView.getChildCount(); k++)
        {
            View child = listView.getChildAt(k);
            height += child.getHeight();
        }

        Log.d(TAG, "实际高度:" + height);
        Log.d(TAG, "list 高度:" + listView.getHeight());
        Bitmap.Config config = Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(listView.getWidth(), height, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        listView.draw(canvas);
        // 保存到文件
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(paths);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(out != null){
            try {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {

            }
        }
        return bitmap;
    }


    /**
     * ScrollView截图
     */
    public static Bitmap captureScrollView(ScrollView scrollView)
    {
        // Uses the laid-out children's heights, which is the full content height rather than the
        // viewport height. Before layout this sum is 0 and createBitmap throws. The width is the
        // screen width, not the view width.
        int height = 0;
        for (int k = 0; k < scrollView.getChildCount(); k++)
        {
            View child = scrollView.getChildAt(k);
            height += child.getHeight();
        }

        Log.d(TAG, "实际高度:" + height);
        Log.d(TAG, " 高度:" + scrollView.getHeight());
        Bitmap.Config config = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = Bitmap.createBitmap(UiUtils.getScreenWidth(scrollView.getContext()), height, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#f2f7fa"));
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * NestedScrollView截图
     */
    public static Bitmap captureNestedScrollView(NestedScrollView scrollView)
    {
        // Same as captureScrollView, except it uses RGB_565, which has no alpha.
        int height = 0;
        for (int k = 0; k < scrollView.getChildCount(); k++)
        {
            View child = scrollView.getChildAt(k);
            height += child.getHeight();
        }

        Log.d(TAG, "实际高度:" + height);
        Log.d(TAG, " 高度:" + scrollView.getHeight());
        Bitmap.Config config = Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(UiUtils.getScreenWidth(scrollView.getContext()), height, config);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#f2f7fa"));
        scrollView.draw(canvas);
        return bitmap;
    }

    /***
     * View截图
     */
    public static Bitmap captureView(View view){
        // Captures the whole root view, not just the view passed in.
        View cv = view.getRootView();
        if(!cv.isDrawingCacheEnabled()){
            cv.setDrawingCacheEnabled(true);
        }
        // Destroying the cache before building forces a fresh render rather than a previously
        // built one.
        cv.destroyDrawingCache();
        cv.buildDrawingCache();
        Bitmap bitmap = cv.getDrawingCache();
        if (bitmap != null) bitmap = Bitmap.createBitmap(bitmap);
        cv.setDrawingCacheEnabled(false);
        return bitmap;
    }


    /**
     * Returns a bitmap the size of base, with tile scaled to its width and
     * repeated downward from y = 0 on top of it. tile must scale to a nonzero height, or j
     * never advances.
     */
    public static Bitmap tileBitmap(Bitmap base, Bitmap tile)
    {
        tile = ImageUtil.scaleByFactor(tile, (float) base.getWidth() / tile.getWidth());
        int width = base.getWidth();
        int j = base.getHeight();
        Bitmap result = Bitmap.createBitmap(width, j, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0.0F, 0.0F, null);
        j = 0;
        // Tiles past the bottom are clipped. Example: with height 1000 and tile height 300, tiles
        // start at 0, 300, 600, 900 and 1200.
        while (j < tile.getHeight() + result.getHeight())
        {
            canvas.drawBitmap(tile, 0.0F, j, null);
            j += tile.getHeight();
        }
        return result;
    }
}
