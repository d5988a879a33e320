// Stand-in for the Umeng share SDK (not available here): no WeChat/QQ client is here, so share()
// hands the text and link to the system share sheet and reports to the listener: onStart at
// once, then onResult or onCancel when the sheet returns (through UMShareAPI.onActivityResult,
// which the activities forward), or onError when nothing can take it. open() shows the targets
// of the display list in a plain board; share() without a target reports onError.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private String text;
    private BaseMediaObject media;
    private UMShareListener listener;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    public void open() {
        final SHARE_MEDIA[] targets = displayList != null && displayList.length > 0
                ? displayList : platform != null ? new SHARE_MEDIA[]{platform} : new SHARE_MEDIA[0];
        String[] words = new String[targets.length];
        for (int i = 0; i < targets.length; i++) {
            words[i] = targets[i].toSnsPlatform().mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setItems(words, (dialog, which) -> {
                    SHARE_MEDIA picked = targets[which];
                    if (boardListener != null) {
                        boardListener.onclick(picked.toSnsPlatform(), picked);
                    } else {
                        platform = picked;
                        share();
                    }
                })
                .show();
    }

    public void share() {
        if (platform == null) {
            if (listener != null) {
                listener.onError(null, new IllegalStateException("no share target set"));
            }
            return;
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        StringBuilder content = new StringBuilder();
        append(content, text);
        if (media != null) {
            append(content, media.getTitle());
            append(content, media.getDescription());
            append(content, media.toUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.toString());
        if (media != null && media.getTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
        }
        try {
            UMShareAPI.get(activity).await(platform, listener);
            activity.startActivityForResult(Intent.createChooser(send, null), UMShareAPI.REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            UMShareAPI.get(activity).release();
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }

    private static void append(StringBuilder content, String part) {
        if (!TextUtils.isEmpty(part)) {
            if (content.length() > 0) {
                content.append('\n');
            }
            content.append(part);
        }
    }
}
