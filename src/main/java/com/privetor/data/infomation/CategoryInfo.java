/*
 * Holds one column of the car-friends area with two independent boolean flags. Nothing stops both
 * from being true, so code that branches on them decides which one wins.
 */
package com.privetor.data.infomation;

/**
 * A column of the car-friends area: its id and name, and whether it is a video or video-sell-car column.
 */
public class CategoryInfo {
    public String id;
    public String name;
    /**
     * The bean accessors drop the is prefix: isVideo() and setVideo().
     */
    public boolean isVideo;
    public boolean isVideoSellCar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }

    public boolean isVideoSellCar() {
        return isVideoSellCar;
    }

    public void setVideoSellCar(boolean isVideoSellCar) {
        this.isVideoSellCar = isVideoSellCar;
    }
}
