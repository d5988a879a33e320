/*
 * Tab item built from the topic-detail tab layout, pairing a label with an underline view. When
 * checked, the line is shown and the label is orange; when unchecked, the line is hidden and the
 * label uses unCheckColor. setLineVis keeps those colors but always collapses the line.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;

/**
 * 选项卡画线
 */

public class TopicDetailSimpleTab extends LinearLayout {

    private TextView textView;
    private View lineView;
    private int unCheckColor = 0xff666666;

    public TopicDetailSimpleTab(Context context) {
        this(context, null);
    }

    public TopicDetailSimpleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this tab and findViewById
        // can reach them.
        LayoutInflater.from(context).inflate(R.layout.item_topic_detail_tab, this, true);
        lineView = findViewById(com.ralrevel.gdmm.R.id.line);
        textView = (TextView) findViewById(butterknife.R.id.text);

    }

    public String getText() {
        return textView.getText().toString();
    }

    public TextView getTextView() {
        return textView;
    }

    public void setCheck(boolean check) {
        if (check) {
            textView.setTextColor(0xffff6600);
            lineView.setVisibility(VISIBLE);
        } else {
            textView.setTextColor(unCheckColor);
            // INVISIBLE rather than GONE keeps the line's space reserved when the tab is
            // unchecked.
            lineView.setVisibility(INVISIBLE);
        }
    }

    public void setLineColor(int color) {
        lineView.setBackgroundColor(color);
    }

    public void setLineVis(boolean check) {
        if (check) {
            textView.setTextColor(0xffff6600);
            // GONE in both branches, so the line takes no space in either case.
            lineView.setVisibility(GONE);
        } else {
            textView.setTextColor(unCheckColor);
            lineView.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Stored for later setCheck or setLineVis calls only; the current label color is left as it
     * is.
     */
    public void setUnCheckColor(int color) {
        this.unCheckColor = color;
    }
}
