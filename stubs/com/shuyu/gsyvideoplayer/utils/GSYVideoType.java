// Stand-in for GSYVideoPlayer's display settings (com.shuyu.gsyvideoplayer is not served): the
// chosen scaling type and the render type (0, a texture view, which this stand-in reports).
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    public static final int SCREEN_TYPE_DEFAULT = 0;

    private static int showType = SCREEN_TYPE_DEFAULT;
    private static int renderType = 0;

    public static int getShowType() {
        return showType;
    }

    public static void setShowType(int type) {
        showType = type;
    }

    /**
     * Fixed at 0, with no setter, unlike the library's setRenderType.
     */
    public static int getRenderType() {
        return renderType;
    }
}
