// Stand-in for the Matisse picker's current settings (the picker module is not in the tree): the
// settings of the picker being opened, read by its screen.
package com.ralrevel.matisse;

import com.ralrevel.matisse.engine.ImageEngine;
import com.ralrevel.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

public final class SelectionSpec {
    private static SelectionSpec current = new SelectionSpec();

    public Set<MimeType> mimeTypes = MimeType.ofAll();
    public boolean showSingleMediaType;
    public boolean countable;
    public int maxSelectable = 1;
    public int themeId;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine;
    public boolean capture;
    public CaptureStrategy captureStrategy;
    /** Seconds; 0 sets no limit. Only videos are checked. */
    public int minVideoDuration;
    public int maxVideoDuration;

    public static SelectionSpec getInstance() {
        return current;
    }

    static SelectionSpec newInstance() {
        current = new SelectionSpec();
        return current;
    }
}
