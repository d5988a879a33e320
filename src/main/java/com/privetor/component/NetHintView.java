package com.privetor.component;

import android.content.Context;

import androidx.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetor.activity.R;

/**
 * Page state container: a loading view (animated icon and text) over a bad-network view whose
 * ui_root retries. The many show* names are the ones the screens call for the same two states.
 */
public class NetHintView extends FrameLayout {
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
        badNetworkView = inflate(context, R.layout.bad_network, null);
        addView(badNetworkView);
        loadingView = (ViewGroup) inflate(context, R.layout.load_dialog_content, null);
        loadingText = (TextView) loadingView.findViewById(R.id.textView1);
        ImageView ivImage = (ImageView) loadingView.findViewById(R.id.assess_iv_loading);
        if (ivImage != null) {
            ivImage.startAnimation(AnimationUtils.loadAnimation(context, R.anim.assess_loading));
        }
        addView(loadingView);
    }

    /** Replaces the bad-network view with the given layout, under the loading view. */
    public void setBadNetView(@LayoutRes int resource) {
        removeView(badNetworkView);
        badNetworkView = inflate(getContext(), resource, null);
        addView(badNetworkView, 0);
    }

    /** The listener is bound to ui_root of the bad-network view (the whole view when it has none). */
    public void setBadReloadClick(OnClickListener onClick) {
        View reloadView = badNetworkView.findViewById(R.id.ui_root);
        (reloadView != null ? reloadView : badNetworkView).setOnClickListener(onClick);
    }

    public void showLoadingMessage(String message) {
        setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        badNetworkView.setVisibility(View.GONE);
        if (loadingText != null) {
            loadingText.setText(message);
        }
    }

    public void showLoading() {
        showLoadingMessage("加载中");
    }

    public void showLoading(String message) {
        showLoadingMessage(message);
    }

    public void showLoadingText(String message) {
        showLoadingMessage(message);
    }

    public void showProgress(String message) {
        showLoadingMessage(message);
    }

    public void loading() {
        showLoading();
    }

    /** Shows the loading state again with the default text. */
    public void reset() {
        showLoading();
    }

    /** Shows the message in the loading text. */
    public void showMessage(String message) {
        showLoadingMessage(message);
    }

    public void showBadNetwork() {
        setVisibility(View.VISIBLE);
        badNetworkView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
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

    public void showFailed() {
        showBadNetwork();
    }

    public void showFailure() {
        showBadNetwork();
    }

    public void showLoadFailed() {
        showBadNetwork();
    }

    /** Nothing to show: the page behind stays visible and the container steps aside. */
    public void showEmpty() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }
}
