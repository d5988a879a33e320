// Stand-in for the Matisse picker's settings builder (the picker module is not in the tree).
package com.ralrevel.matisse;

import android.app.Activity;
import android.content.Intent;

import com.ralrevel.matisse.engine.ImageEngine;
import com.ralrevel.matisse.internal.entity.CaptureStrategy;
import com.ralrevel.matisse.ui.MatisseActivity;

import java.util.Set;

public final class SelectionCreator {
    private final Activity activity;
    private final SelectionSpec spec;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        spec = SelectionSpec.newInstance();
        spec.mimeTypes = mimeTypes;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        spec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        spec.themeId = themeId;
        return this;
    }

    /** Numbers the picked items in pick order instead of ticking them. */
    public SelectionCreator countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        spec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        spec.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        spec.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        spec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator maxVideoDuration(int seconds) {
        spec.maxVideoDuration = seconds;
        return this;
    }

    public SelectionCreator minVideoDuration(int seconds) {
        spec.minVideoDuration = seconds;
        return this;
    }

    /** The intent that opens the picker; its result goes to Matisse.obtainPathResult. */
    public Intent createIntent() {
        return new Intent(activity, MatisseActivity.class);
    }
}
