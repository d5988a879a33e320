/*
 * Wraps one inflated footer view for a ListView and switches it between an animated loading state
 * and a plain message, or takes it off the list. Each show call removes and re-adds the footer so
 * it sits on the list exactly once.
 */
package com.privetor.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.R;

/**
 * ListView 底部加载提示组件
 * 实现加载中动画和提示文字切换
 */
public class ListFooterLoader {

    private ListView listView;
    private View footerView;
    private ImageView loadingIcon;
    private TextView footerText;
    private Animation loadingAnimation;

    public ListFooterLoader(ListView listView) {
        this.listView = listView;
        // Inflated once with no parent; the same view instance is reused for every show and hide.
        footerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.list_footer_item, null);
        loadingIcon = (ImageView) footerView.findViewById(R.id.iv_loading);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer);
        loadingAnimation = AnimationUtils.loadAnimation(listView.getContext(), R.anim.footer_loading);
    }

    public void hideFooter() {
        // Stops the icon animation before the footer leaves the list.
        loadingIcon.clearAnimation();
        listView.removeFooterView(footerView);
    }

    public View getFooterView() {
        return footerView;
    }

    public void showFooterMessage(String message) {
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        footerText.setText(message);
        // Removing first keeps the footer from being added a second time when it is already
        // attached.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
    }

    public void showFooterLoading(String message) {
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(loadingAnimation);
        footerText.setText(message);
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
    }
}
