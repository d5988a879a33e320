package com.privetor.adapter.binder;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Views are looked up by id inside one row's item view.
 */
public interface HolderHelper {

    <T extends View> T getView(int viewId);

    HolderHelper setText2(int viewId, CharSequence value);

    HolderHelper setTextColor2(int viewId, int textColor);

    HolderHelper setOnClickListener2(int viewId, View.OnClickListener listener);

    HolderHelper setImageResource2(int viewId, int imageResId);

    HolderHelper setImage(int viewId, Bitmap bitmap);

    View getItemView();

    // The same setters under their short names, as many rows call them.

    default HolderHelper setText(int viewId, CharSequence value) {
        return setText2(viewId, value);
    }

    default HolderHelper setTextColor(int viewId, int textColor) {
        return setTextColor2(viewId, textColor);
    }

    default HolderHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        return setOnClickListener2(viewId, listener);
    }

    default HolderHelper setImageResource(int viewId, int imageResId) {
        return setImageResource2(viewId, imageResId);
    }
}
