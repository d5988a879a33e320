/*
 * Holds four screen figures as strings for sending with a request. Each getter and setter only
 * copies text, and whoever fills the object decides the number format.
 */
package com.privetor.data;

/**
 * Screen figures sent with ad requests (AdHelper.getScreenInfo), each as text.
 */
public class SystemScreenBean {
    public String density;
    public String densityDpi;
    /**
     * Width and height are separate strings, and nothing here fixes their unit or which edge is
     * longer.
     */
    public String screenWidth;
    public String screenHeight;

    public String getDensity() {
        return density;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public String getDensityDpi() {
        return densityDpi;
    }

    public void setDensityDpi(String densityDpi) {
        this.densityDpi = densityDpi;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }
}
