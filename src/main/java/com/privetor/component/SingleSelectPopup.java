/*
 * Shows a full-screen popup list of TwoInfo entries for a TextView anchor and lets the user pick
 * one, writing the pick into the anchor and passing it to the subclass's onItemSelected. The
 * window and its views are built on the first showPopup and reused afterwards, then handed with
 * the anchor to UiUtils.showPopupBelow. Every dismissal calls onItemSelected(null), so after a
 * pick the subclass receives the item and then null.
 */
package com.privetor.component;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.ViewHolder;
import com.privetor.data.TwoInfo;
import com.privetor.util.UiUtils;

import java.util.List;

public abstract class SingleSelectPopup {
    private Activity activity;
    private List<TwoInfo> items;
    private PopupWindow popup;

    public SingleSelectPopup(Activity activity, List<TwoInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    public void showPopup(TextView anchor) {
        // Built once, so the listeners below keep the anchor from this first call; a later call
        // with a different anchor still reads and writes the first one.
        if (popup == null) {
            View view = activity.getLayoutInflater().inflate(R.layout.popup_down_sort, null, false);
            ListView listView = (ListView) view.findViewById(R.id.list);

            listView.setAdapter(new AbstractListAdapter<TwoInfo>(activity, items, R.layout.item_model_filter) {
                @Override
                public void convert(ViewHolder h, final TwoInfo p) {
                    TextView tv = (TextView) h.asView();

                    tv.setText(p.getMain());
                    // An entry is marked as selected when its main text equals the anchor's
                    // trimmed text.
                    if (p.getMain().equals(anchor.getText().toString().trim())) {
                        tv.setTextColor(0xFFFF6600);
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                                .getDrawable(R.drawable.vehicle_level_selected), null);
                    } else {
                        tv.setTextColor(0xFF666666);
                        // Clears any check mark the row view may still carry from a selected
                        // entry.
                        tv.setCompoundDrawables(null, null, null, null);
                    }
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    anchor.setText(items.get(position).getMain());
                    onItemSelected(items.get(position));
                    popup.dismiss();
                }
            });

            // Passing true for focusable lets the popup take key events such as back.
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    true);
            view.findViewById(com.caltevio.activity.R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onItemSelected(null);
                }
            });
        }

        UiUtils.showPopupBelow(popup, anchor);
    }

    public abstract void onItemSelected(TwoInfo p);
}
