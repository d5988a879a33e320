/*
 * Bundle of share options: a platform map keyed by integer, a click listener, window layout
 * parameters and a mode.
 */
package app.share.model;

import android.view.WindowManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import app.share.api.ShareResultListener;

import java.util.Map;

public class ShareParams {
    public Map<Integer, SHARE_MEDIA> platforms;
    public ShareResultListener listener;
    public WindowManager.LayoutParams windowParams;
    public  int shareMode;
}
