/*
 * Overlays a bad-network view and a loading view, each filling the container, and shows at most
 * one of them at a time. Every show method makes the container visible, sets one child visible and
 * the other gone, while dismiss hides the whole container and leaves the children's own visibility
 * as it was. The many extra method names all forward to the loading, bad-network or dismiss cases.
 */
package com.caltevio.component;

import android.content.Context;
import androidx.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevio.activity.R;

/**
 * Description : 空页面容器
 */
public class NetHintView extends FrameLayout {
    private View extraView;
    private View badNetworkView;
    private ViewGroup loadingView;
    private TextView loadingText;

    public NetHintView(Context context) {
        this(context, null);
    }

    public NetHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent and then added, so the root gets the container's default
        // layout parameters; it is added first, so the loading view added later is drawn above it.
        badNetworkView = inflate(context, R.layout.bad_network, null);// 不合法无网络
        addView(badNetworkView);

        loadingView = (ViewGroup) inflate(context, R.layout.load_dialog_content, null);// 加载中
        loadingText = (TextView) loadingView.findViewById(R.id.textView1);//加载文案
        ImageView ivImage = (ImageView) loadingView.findViewById(R.id.assess_iv_loading);
        // The loading animation is started once here; the show methods do not restart it.
        ivImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.assess_loading));
        addView(loadingView);

    }

    /**
     * The replacement goes back in at index 0 so it stays under the loading view; a listener set
     * through setBadReloadClick on the old view is not carried over, so call that after this.
     */
    public void setBadNetView(@LayoutRes int resource) {
        removeView(badNetworkView);
        badNetworkView = inflate(getContext(), resource, null);
        addView(badNetworkView, 0);
    }

    public void setBadReloadClick(OnClickListener onClick) {
// 不合法点击
        View reloadView = badNetworkView.findViewById(R.id.ui_root);
        if (reloadView != null) {
            reloadView.setOnClickListener(onClick);
        }

    }

    public void onClickView(View view) {
        // do nothing
    }

    /**
     * 显示加载文案
     */
    public void showLoadingMessage(String message) {
        this.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        badNetworkView.setVisibility(View.GONE);
        loadingText.setText(message);
    }

    /**
     * 显示默认加载文案
     */
    public void showLoading() {
        showLoadingMessage("加载中");
    }

    /**
     * 显示无网络
     */
    public void showBadNetwork() {
        // Only visibility is switched here; the loading text keeps whatever the last loading call
        // set.
        this.setVisibility(VISIBLE);
        badNetworkView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    // The screens call the same three states under these names too.

    public void showLoading(String message) {
        showLoadingMessage(message);
    }

    public void showLoadingText(String message) {
        showLoadingMessage(message);
    }

    public void showProgress(String message) {
        showLoadingMessage(message);
    }

    public void showMessage(String message) {
        showLoadingMessage(message);
    }

    public void loading() {
        showLoading();
    }

    /** Shows the loading state again with the default text. */
    public void reset() {
        showLoading();
    }

    public void showBadView() {
        showBadNetwork();
    }

    public void showNetError() {
        showBadNetwork();
    }

    public void showNetworkError() {
        showBadNetwork();
    }

    public void showError() {
        showBadNetwork();
    }

    public void showFailure() {
        showBadNetwork();
    }

    public void showLoadFailed() {
        showBadNetwork();
    }

    public void showFailed() {
        showBadNetwork();
    }

    /** Nothing to show: the page behind stays visible and the container steps aside. */
    public void showEmpty() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    /**
     * GONE takes the container out of layout; the next show call makes it visible again with the
     * child that call selects.
     */
    public void dismiss() {
        setVisibility(View.GONE);
    }
}
