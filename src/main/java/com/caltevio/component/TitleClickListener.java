/*
 * Turns a tap into a full-width drop-down list of names under the title TextView and reports the
 * outcome to a Handler. Each click builds a fresh ListView and a focusable PopupWindow, so no
 * popup state carries over between taps. A tap on an item records that a pick happened, posts
 * MSG_PICKED with the chosen string as the message object, and then dismisses the popup. The
 * dismiss listener posts MSG_CLOSED only when no pick was recorded, so each opening sends one
 * message.
 */
package com.caltevio.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Makes a title a picker: a tap drops a list of the names below it. Picking one sends the handler
 * message 96 with the name; closing the list without a pick sends 97.
 */
public class TitleClickListener implements View.OnClickListener {

    public static final int MSG_PICKED = 96;
    public static final int MSG_CLOSED = 97;

    private final Activity activity;
    private final Handler handler;
    private final List<String> names;
    private final TextView title;

    public TitleClickListener(Activity activity, Handler handler, List<String> names, TextView title) {
        this.activity = activity;
        this.handler = handler;
        this.names = names;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // A one-element array, because the anonymous listeners can only capture effectively final
        // locals. It is how the dismiss listener learns that an item tap already sent its message,
        // so MSG_CLOSED is not posted after MSG_PICKED.
        final boolean[] picked = {false};
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                picked[0] = true;
                handler.obtainMessage(MSG_PICKED, names.get(position)).sendToTarget();
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!picked[0]) {
                    handler.sendEmptyMessage(MSG_CLOSED);
                }
            }
        });
        popup.showAsDropDown(title);
    }
}
