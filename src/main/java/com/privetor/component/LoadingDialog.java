/*
 * Shows a ProgressDialog whose content is replaced by a custom inflated layout with an animated
 * circle and a message line. The layout is inflated once in the constructor, so setMessage may be
 * called before or after showDialog and edits the same view. Show and dismiss both do nothing when
 * the context is an Activity that is finishing.
 */
package com.privetor.component;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetor.activity.R;

public class LoadingDialog {

    Context context;

    public ProgressDialog progressDialog;

    boolean cancelable;

    View dialogView;

    private void inflateContentView() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        this.dialogView = inflater.inflate(R.layout.load_dialog_content, null);
    }

    public LoadingDialog(Context context) {
        // Cancelable unless setCancelable changes it.
        this.progressDialog = new ProgressDialog(context, R.style.DialogStyle);
        this.progressDialog.setCancelable(true);
        this.context = context;
        this.inflateContentView();
    }

    public void dismissDialog() {
        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing()) {
                return;
            }
        }
        this.progressDialog.dismiss();
    }

    public boolean isDialogShowing() {
        return this.progressDialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        this.progressDialog.setCancelable(cancelable);
    }

    public void setMessage(String msg) {
        TextView textView = this.dialogView.findViewById(R.id.textView1);
        textView.setText(msg);
    }

    public void showDialog() {
        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing()) {
                return;
            }
        }
        // Returning here keeps a second call from restarting the animation on a dialog already on
        // screen.
        if (this.progressDialog.isShowing()) {
            return;
        }
        this.progressDialog.show();
        ImageView imageView = this.dialogView.findViewById(com.caltevio.activity.R.id.load_content_circle);
        // The animation is reloaded and restarted on each show.
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.assess_loading);
        imageView.startAnimation(animation);
        // Set after show() so the custom view replaces the layout the ProgressDialog installs when
        // it is first shown.
        this.progressDialog.setContentView(this.dialogView);
    }
}
