/*
 * Builds a tab from the tab_item layout, holding a text view and an underline view. setCheck and
 * setLineVis switch the text between a fixed checked color and the unchecked color; unCheckColor
 * is read only when one of them runs, so setUnCheckColor shows on the next such call.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltevio.activity.R;

public class SimpleTab extends LinearLayout {
    private View lineView;
    private TextView textView;
    /**
     * Color for unselected text, replaced by setUnCheckColor.
     */
    private int unCheckColor = 0xFF666666;

    public SimpleTab(Context context) {
        this(context, null);
    }

    public SimpleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and
        // findViewById can reach them right away.
        LayoutInflater.from(context).inflate(R.layout.tab_item, this, true);
        lineView = findViewById(R.id.line);
        // The id comes from com.dranotia.toasty.R. If tab_item has no view with that id, textView is
        // null and every text method throws.
        textView = (TextView) findViewById(com.dranotia.toasty.R.id.text);
    }

    public String getText(){
        return textView.getText().toString();
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text){
        textView.setText(text);
    }

    /**
     * INVISIBLE keeps the line's space when unchecked, so the tab's height stays the same in both
     * states.
     */
    public void setCheck(boolean check){
        if (check) {
            textView.setTextColor(0xFFff6600);
            lineView.setVisibility(View.VISIBLE);
        }else{
            textView.setTextColor(unCheckColor);
            lineView.setVisibility(View.INVISIBLE);
        }
    }

    public void setLineColor(int lineColor) {
        lineView.setBackgroundColor(lineColor);
    }

    /**
     * Uses the same text colors as setCheck but sets the line to GONE in both branches, so the
     * line takes no space either way.
     */
    public void setLineVis(boolean check){
        if (check) {
            textView.setTextColor(0xFFff6600);
            lineView.setVisibility(View.GONE);
        }else{
            textView.setTextColor(unCheckColor);
            lineView.setVisibility(View.GONE);
        }
    }

    public void setUnCheckColor(int uncheckColor) {
        this.unCheckColor = uncheckColor;
    }
}
