// Stand-in for the Umeng share SDK (not available here): a WeChat mini-program card; the link is
// the page shown where the mini program can't open, and is what the share stand-in hands on.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    public UMMin(String url) {
        this.mText = url;
    }

    public void setPath(String path) {
    }

    public void setUserName(String userName) {
    }
}
