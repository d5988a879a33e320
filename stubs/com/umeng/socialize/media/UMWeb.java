// Stand-in for the Umeng share SDK (not available here): a web link to share.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        this.mText = url;
    }
}
