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
     * The result is as wide as paramBitmap1 and as tall as paramBitmap1 plus the scaled
     * paramBitmap3. Both overlays are scaled by the factor from paramBitmap3's width. Example:
     * bitmap1 at 1080x1920 and bitmap3 at 540x200 give f = 2, a 1080x400 footer and a 1080x2320
     * result.
     */
    public static Bitmap concatBitmaps(Bitmap paramBitmap1, Bitmap paramBitmap2, Bitmap paramBitmap3)
    {
        int i = paramBitmap1.getWidth();
        float f = (float) i / paramBitmap3.getWidth();
        Bitmap localBitmap2 = ImageUtil.scaleByFactor(paramBitmap2, f);
        Bitmap localBitmap3 = ImageUtil.scaleByFactor(paramBitmap3, f);
        int j = paramBitmap1.getHeight();
        Bitmap localBitmap1 = Bitmap.createBitmap(i, j + localBitmap3.getHeight(), Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap1);
        localCanvas.drawBitmap(paramBitmap1, 0.0F, 0.0F, null);
        // paramBitmap2's bottom edge meets paramBitmap1's bottom edge, so it covers the lowest
        // part of paramBitmap1 instead of adding height.
        localCanvas.drawBitmap(localBitmap2, 0.0F, j - localBitmap2.getHeight(), null);
        localCanvas.drawBitmap(localBitmap3, 0.0F, j, null);
        return localBitmap1;
    }

    /**
     * 截取线性布局
     */
    public static Bitmap captureLinearLayout(LinearLayout paramLinearLayout) {
        // The height is the sum of the children's heights measured with measure(0, 0), which is
        // UNSPECIFIED mode. Margins are not counted. With no children the height is 0, and
        // createBitmap throws.
        int i = 0;
        for (int k = 0; ; k++) {
            if (k >= paramLinearLayout.getChildCount()) {
                // The layout is measured after its children and only supplies the bitmap width,
                // which can differ from the width on screen.
                paramLinearLayout.measure(0, 0);
                Bitmap.Config localConfig = Bitmap.Config.RGB_565;
                Bitmap localBitmap = Bitmap.createBitmap(paramLinearLayout.getMeasuredWidth(), i, localConfig);
                Canvas localCanvas = new Canvas(localBitmap);
                // -1 is opaque white. A new RGB_565 bitmap starts black, so areas the layout
                // leaves undrawn would otherwise show black.
                localCanvas.drawColor(-1);
                paramLinearLayout.draw(localCanvas);
                return localBitmap;
            }
            paramLinearLayout.getChildAt(k).measure(0, 0);
            i += paramLinearLayout.getChildAt(k).getMeasuredHeight();
        }
    }

    /**
     * Only rows currently attached to the ListView are summed and drawn, so off-screen rows are
     * not in the image. The bitmap is returned even if opening or writing the file fails.
     */
    public static Bitmap saveListView(ListView listView, String paths)
    {
        int i = 0;
        for (int k = 0; k < listView.getChildCount(); k++)
        {
            View localView = listView.getChildAt(k);
            i += localView.getHeight();
        }

        Log.d(TAG, "实际高度:" + i);
        Log.d(TAG, "list 高度:" + listView.getHeight());
        Bitmap.Config localConfig = Bitmap.Config.RGB_565;
        Bitmap localBitmap = Bitmap.createBitmap(listView.getWidth(), i, localConfig);
        Canvas localCanvas = new Canvas(localBitmap);
        localCanvas.drawColor(-1);

        listView.draw(localCanvas);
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
                localBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {

            }
        }
        return localBitmap;
    }


    /**
     * ScrollView截图
     */
    public static Bitmap captureScrollView(ScrollView scrollView)
    {
        // Uses the laid-out children's heights, which is the full content height rather than the
        // viewport height. Before layout this sum is 0 and createBitmap throws. The width is the
        // screen width, not the view width.
        int i = 0;
        for (int k = 0; k < scrollView.getChildCount(); k++)
        {
            View localView = scrollView.getChildAt(k);
            i += localView.getHeight();
        }

        Log.d(TAG, "实际高度:" + i);
        Log.d(TAG, " 高度:" + scrollView.getHeight());
        Bitmap.Config localConfig = Bitmap.Config.ARGB_4444;
        Bitmap localBitmap = Bitmap.createBitmap(UiUtils.getScreenWidth(scrollView.getContext()), i, localConfig);
        Canvas localCanvas = new Canvas(localBitmap);
        localCanvas.drawColor(Color.parseColor("#f2f7fa"));
        scrollView.draw(localCanvas);
        return localBitmap;
    }

    /**
     * NestedScrollView截图
     */
    public static Bitmap captureNestedScrollView(NestedScrollView scrollView)
    {
        // Same as captureScrollView, except it uses RGB_565, which has no alpha.
        int i = 0;
        for (int k = 0; k < scrollView.getChildCount(); k++)
        {
            View localView = scrollView.getChildAt(k);
            i += localView.getHeight();
        }

        Log.d(TAG, "实际高度:" + i);
        Log.d(TAG, " 高度:" + scrollView.getHeight());
        Bitmap.Config localConfig = Bitmap.Config.RGB_565;
        Bitmap localBitmap = Bitmap.createBitmap(UiUtils.getScreenWidth(scrollView.getContext()), i, localConfig);
        Canvas localCanvas = new Canvas(localBitmap);
        localCanvas.drawColor(Color.parseColor("#f2f7fa"));
        scrollView.draw(localCanvas);
        return localBitmap;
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
     * Returns a bitmap the size of paramBitmap1, with paramBitmap2 scaled to its width and
     * repeated downward from y = 0 on top of it. paramBitmap2 must scale to a nonzero height, or j
     * never advances.
     */
    public static Bitmap tileBitmap(Bitmap paramBitmap1, Bitmap paramBitmap2)
    {
        paramBitmap2 = ImageUtil.scaleByFactor(paramBitmap2, (float) paramBitmap1.getWidth() / paramBitmap2.getWidth());
        int i = paramBitmap1.getWidth();
        int j = paramBitmap1.getHeight();
        Bitmap localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);
        Canvas localCanvas = new Canvas(localBitmap);
        localCanvas.drawBitmap(paramBitmap1, 0.0F, 0.0F, null);
        j = 0;
        // Tiles past the bottom are clipped. Example: with height 1000 and tile height 300, tiles
        // start at 0, 300, 600, 900 and 1200.
        while (j < paramBitmap2.getHeight() + localBitmap.getHeight())
        {
            localCanvas.drawBitmap(paramBitmap2, 0.0F, j, null);
            j += paramBitmap2.getHeight();
        }
        return localBitmap;
    }
}
