/*
 * Tab item that inflates a label and an underline view and switches between checked and unchecked
 * looks. setCheck colors the label orange or with unCheckColor and shows or hides the line.
 * setLineVis applies the same colors but removes the line in both cases.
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

public class SimpleTab extends LinearLayout {

    private TextView textView;
    private View lineView;
    private int unCheckColor = 0xff666666;

    public SimpleTab(Context context) {
        this(context, null);
    }

    public SimpleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached directly to this LinearLayout, so the inflated views become its children and
        // the ids below can be found.
        LayoutInflater.from(context).inflate(R.layout.tab_item, this, true);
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
            // INVISIBLE keeps the line's space, so checked and unchecked tabs keep the same
            // height.
            lineView.setVisibility(INVISIBLE);
        }
    }

    public void setLineColor(int color) {
        lineView.setBackgroundColor(color);
    }

    public void setLineVis(boolean check) {
        if (check) {
            textView.setTextColor(0xffff6600);
            lineView.setVisibility(GONE);
        } else {
            textView.setTextColor(unCheckColor);
            // Both branches hide the line with GONE, freeing its space; only the label color
            // differs.
            lineView.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Affects only later setCheck or setLineVis calls; the label's current color is not changed.
     */
    public void setUnCheckColor(int color) {
        this.unCheckColor = color;
    }
}
