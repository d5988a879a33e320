/*
 * Footer contract: create the view from layout params, then switch among loading, error, no-more
 * and hidden states.
 */
package com.branerio.library.callback;

import android.view.View;
import android.view.ViewGroup;

public interface FooterHandler {
    void showLoading();

    View createFooterView(ViewGroup.LayoutParams layoutParams);

    void showError();

    void showNoMore();

    void hideFooter();

    View getFooterView();
}
