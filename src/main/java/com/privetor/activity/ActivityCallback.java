/*
 * Declares the main-thread operations a host screen offers: toasts, error messages, a loading
 * indicator, dialog dismissal, and its Activity.
 */
package com.privetor.activity;

import android.app.Activity;

import androidx.annotation.UiThread;

public interface ActivityCallback {

    @UiThread
    void showToast(String text);

    @UiThread
    void showLoading();

    @UiThread
    void hideLoading();

    @UiThread
    void dismissDialog();

    @UiThread
    Activity getHostActivity();

    @UiThread
    void showError(String error);
}
