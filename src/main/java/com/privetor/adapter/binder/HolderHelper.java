/*
 * Lets binders fill a row by child view id without knowing the holder type; each setter returns
 * the helper so calls can be chained.
 */
package com.privetor.adapter.binder;

import android.graphics.Bitmap;
import android.view.View;

public interface HolderHelper {

    <T extends View> T getView(int viewId);

    HolderHelper setText(int viewId, CharSequence value);

    HolderHelper setTextColor(int viewId, int textColor);

    HolderHelper setOnClickListener(int viewId, View.OnClickListener listener);

    HolderHelper setImageResource(int viewId, int imageResId);

    HolderHelper setImage(int viewId, Bitmap bitmap);

    View getItemView();
}
