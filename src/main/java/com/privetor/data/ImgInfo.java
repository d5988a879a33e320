/*
 * Describes one image slot in an upload grid, tracking its local path, uploaded URL, labels,
 * resources, upload state, progress and failure count. Instances can be cloned or passed between
 * Android components as Parcelables, and the chosen constructor sets the slot kind through type.
 * Equality and hashing go by path, so slots that point to the same file count as one in lists and
 * sets.
 */
package com.privetor.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgInfo implements Cloneable,Parcelable {
    /**
     * Upload state codes kept in state; None is the default before a constructor runs.
     */
    public static int None = -1;
    public static int UPLOADING = 1;
    public static int SUCCESS = 2;
    public static int FAIL = 3;
    String path;
    String url;
    String title;
    String text;
    int backgroundRes = -1;
    int position = -1;
    int state = None;
    int maskRes = -1;
    int progress = 0;
    public static String MORE = "more";
    public static String ADD = "add";
   public static String NEED = "need";
    /**
     * Never assigned, so READY holds the int default 0 and is distinct from None, UPLOADING,
     * SUCCESS and FAIL.
     */
    public static int READY;
    /**
     * Slot kind: MORE for a picked file, ADD for the empty add slot, NEED for a required-photo
     * placeholder, or any value passed in.
     */
    String type;
    int failureTimes = 0;//失败次数

    /**
     * A slot built from a local file is a MORE slot that starts in READY (0), while the other
     * constructors leave state at None (-1) unless given one.
     */
    public ImgInfo(String path) {
        this.path = path;
        this.type = MORE;
        this.state=READY;
    }
    /**
     * Drops the uploaded URL and resets state for a re-upload but keeps path, so the slot still
     * equals its earlier self.
     */
    public void clear(){
        url=null;
        state=READY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o==null|| ImgInfo.class!=o.getClass())
            return false;
        ImgInfo imgInfo=(ImgInfo)o;
        if(this.path!=null){
            return this.path.equals(imgInfo.path);
        }else if(imgInfo.path==null&&this.type.equals(imgInfo.type)){
            return true;
        }
        return false;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public int getFailureTimes() {
        return failureTimes;
    }

    public int getMaskRes() {
        return maskRes;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        return null != path ? path.hashCode() : 0;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setFailureTimes(int failureTimes) {
        this.failureTimes = failureTimes;
    }

    public void setMaskRes(int maskRes) {
        this.maskRes = maskRes;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeInt(this.backgroundRes);
        dest.writeInt(this.position);
        dest.writeInt(this.state);
        dest.writeInt(this.maskRes);
        dest.writeInt(this.progress);
        dest.writeString(this.type);
        dest.writeInt(this.failureTimes);
    }

    @Override
    public ImgInfo clone() throws CloneNotSupportedException {
        return (ImgInfo) super.clone();
    }

    public ImgInfo(String url, int state, String type) {
        this.url = url;
        this.state = state;
        this.type = type;
    }

    /**
     * Empty add slot: no path, state None.
     */
    public ImgInfo() {
        this.type = ADD;
    }

    /**
     * Placeholder for a required photo, shown with a title, background and mask until a file is
     * chosen.
     */
    public ImgInfo(String title, int backgroundRes, int maskRes) {
        this.title = title;
        this.backgroundRes = backgroundRes;
        this.maskRes = maskRes;
        this.type = NEED;
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them.
     */
    protected ImgInfo(Parcel in) {
        this.path = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.backgroundRes = in.readInt();
        this.position = in.readInt();
        this.state = in.readInt();
        this.maskRes = in.readInt();
        this.progress = in.readInt();
        this.type = in.readString();
        this.failureTimes = in.readInt();
    }

    public static final Parcelable.Creator<ImgInfo> CREATOR = new Parcelable.Creator<ImgInfo>() {
        @Override
        public ImgInfo createFromParcel(Parcel source) {
            return new ImgInfo(source);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }
    };
}
