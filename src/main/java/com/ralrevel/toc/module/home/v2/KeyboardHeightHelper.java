/*
 * Resizes the activity's first content child to the window's visible height and tells an optional
 * listener whether the keyboard is shown or hidden. The constructor registers a global layout
 * listener, so creating the helper starts the tracking, and setListener can be called afterwards.
 * On each layout pass, computeVisibleHeight supplies the height and updateLayout compares it with
 * lastHeight, so passes with no change do nothing.
 */
package com.ralrevel.toc.module.home.v2;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.privetor.util.UiUtils;
/**
 * 键盘弹起或收起时，按窗口可见区域调整内容布局的高度
 */
public class KeyboardHeightHelper {

    private View contentView;
    private FrameLayout.LayoutParams contentParams;
    private boolean fullScreen;
    /**
     * With KitKat and a translucent status bar together, the height is only tracked and never
     * applied to the layout params.
     */
    private boolean isKitKat = Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    /**
     * Starts at 0, so the first layout pass with a nonzero height counts as a change.
     */
    private int lastHeight;
    private KeyboardHeightListener listener;


    public KeyboardHeightHelper(final Activity activity) {
        // The activity's content must already be set; otherwise getChildAt(0) returns null and the
        // next line fails.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        fullScreen = UiUtils.isStatusBarTranslucent(activity);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateLayout(activity);
            }
        });
        // The child sits in the android.R.id.content FrameLayout, so its params can be cast to
        // FrameLayout.LayoutParams.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static KeyboardHeightHelper create(Activity activity) {
        return new KeyboardHeightHelper(activity);
    }

    private int computeVisibleHeight(Activity activity) {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible frame leaves out the status bar area, so its height is added back when the
        // bar is translucent; for example, a 1800 px frame plus a 72 px bar gives 1872.
        return r.height() + (fullScreen ? UiUtils.getStatusBarHeight(activity) : 0);
    }

    private void updateLayout(Activity activity) {
        boolean fix = isKitKat && fullScreen;
        int h = computeVisibleHeight(activity);
        if (h != lastHeight) {
            // Part of the root view not covered by the visible height, for example the keyboard
            // area.
            int rootInvisibleHeight = contentView.getRootView().getHeight() - h;
            // Hiding more than a quarter of the root counts as the keyboard being open; for
            // example, with a root of 1920 and h of 1100, 820 px is hidden, which is above 480, so
            // open.
            if (rootInvisibleHeight > contentView.getRootView().getHeight() / 4) {
                // 顯示軟keyword
                h = contentView.getRootView().getHeight() - rootInvisibleHeight;
                // 计算好h之后，再回调keyword展开的方法
                if (null != listener) {
                    // Fires on each height change, so a listener can get true twice in a row, for
                    // example when the keyboard grows while open.
                    listener.onKeyboardVisibilityChanged(true);
                }
            } else {
                // 隐藏keyword
                if (null != listener) {
                    listener.onKeyboardVisibilityChanged(false);
                }
            }
            if (!fix) {
                // Setting the child's height to the visible height keeps the content above the
                // keyboard; requestLayout applies the change.
                contentParams.height = h;
                contentView.requestLayout();
            }

            // Stored even when the resize is skipped, so the same height does not fire the
            // listener again.
            lastHeight = h;
        }
    }

    /**
     * 监听键盘展开和收起
     */
    public void setListener(KeyboardHeightListener listener) {
        // Replaces any earlier listener; passing null stops callbacks, because updateLayout checks
        // for null before each call.
        this.listener = listener;
    }

    /**
     * 键盘展开和收起时回调
     */
    public interface KeyboardHeightListener {
        void onKeyboardVisibilityChanged(boolean opened);
    }
}
