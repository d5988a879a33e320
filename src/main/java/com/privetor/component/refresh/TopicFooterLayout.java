/*
 * Serves as RefreshLayout's paging footer and is itself the footer view: getFooterView and
 * createFooterView both return this instance, the latter after applying the given layout params.
 * It holds one small grey hint line. showError shows that line with an end-of-list message, while
 * showLoading, showNoMore and hideFooter all hide it, so only the end state is ever visible.
 */
package com.privetor.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.util.UiUtils;
import com.branerio.library.callback.FooterHandler;

public class TopicFooterLayout extends RelativeLayout implements FooterHandler {
    public TopicFooterLayout(Context context) {
        super(context);
        initView(context);
    }

    public TopicFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private TextView hintText;
    private void initView(Context context) {
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        hintText=new TextView(context);
        hintText.setTextColor(0xffcccccc);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 20 dp above and 27 dp below give the footer its height while the text is
        // shown.
        textParams.setMargins(0,UiUtils.dipToPx(context,20),0,UiUtils.dipToPx(context,27));
        linearLayout.addView(hintText,textParams);
        LayoutParams params=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(linearLayout,params);
        // Called after hintText is created, since showLoading dereferences it.
        showLoading();

    }

    @Override
    public void showLoading() {
        hintText.setVisibility(GONE);
    }



    @Override
    public View getFooterView() {
        return this;
    }

    @Override
    public View createFooterView(ViewGroup.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        return this;
    }

    @Override
    public void showError() {
        hintText.setVisibility(VISIBLE);
        hintText.setText("- 我已经到底啦 -");

    }

    @Override
    public void showNoMore() {
        hintText.setVisibility(GONE);
    }

    @Override
    public void hideFooter() {
        hintText.setVisibility(GONE);
    }
}
