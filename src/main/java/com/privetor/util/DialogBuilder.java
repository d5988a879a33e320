/*
 * Acts as a fluent builder around one view inflated from base_dialog_layout. Text, gravity,
 * content and title setters write straight into that view, while the other setters store flags and
 * listeners. create() makes each button run its optional listener and then dismiss, forwards
 * dismiss events, and hides the cancel button and its divider when asked. It also restyles the
 * message depending on whether a title is shown and sizes the window to 66% of the display width.
 * Listeners are read when clicked, but cancelable, cancelHidden and the title visibility are read
 * only inside create().
 */
package com.privetor.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;

public class DialogBuilder {
  private View dialogView;
  private Activity activity;
  private boolean cancelable = true;
  private boolean cancelHidden = false;
  private OnClickListener sureListener, cancelListener;
  private OnDismissListener dismissListener;

  public DialogBuilder(Activity activity) {
    this.activity = activity;
    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so create() supplies the layout params when the view is added to
    // the dialog.
    dialogView = inflater.inflate(R.layout.base_dialog_layout, null);
  }

  public Dialog create() {
    final Dialog dialog = new Dialog(activity, R.style.base_dialog);
    dialog.setCancelable(cancelable);
    dialog.addContentView(dialogView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    dialogView.findViewById(R.id.sure).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The caller's listener runs before dismiss, so a dismiss listener always fires after it.
        if (sureListener != null) sureListener.onClick(v);
        dialog.dismiss();
      }
    });
    dialogView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (cancelListener != null) cancelListener.onClick(v);
        dialog.dismiss();
      }
    });
    dialog.setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) dismissListener.onDismiss(dialog);
      }
    });
    // cancelHidden is applied only here, so hideCancel has to be called before create().
    if (cancelHidden) {
      dialogView.findViewById(R.id.cancel).setVisibility(View.GONE);
      dialogView.findViewById(R.id.line).setVisibility(View.GONE);
    }
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(UiUtils.dipToPx(activity, 20), UiUtils.dipToPx(activity, 20), UiUtils.dipToPx(activity, 20),
        UiUtils.dipToPx(activity, 20));

    LinearLayout.LayoutParams titledParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    titledParams.setMargins(UiUtils.dipToPx(activity, 20), UiUtils.dipToPx(activity, 16), UiUtils.dipToPx(activity, 20),
        UiUtils.dipToPx(activity, 20));
    // With no title shown, the message is darker (#333333), 16dip, with 20dip margins on all
    // sides. With a title, it is #666666, 14dip, with a 16dip top margin. A title_back that is
    // INVISIBLE matches neither branch and leaves the message as inflated.
    if (dialogView.findViewById(R.id.title_back).getVisibility() == View.GONE
        && dialogView.findViewById(R.id.message) != null) {
      ((TextView) dialogView.findViewById(R.id.message)).setTextColor(Color.parseColor("#333333"));
      ((TextView) dialogView.findViewById(R.id.message)).setLayoutParams(params);
      ((TextView) dialogView.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }
    if (dialogView.findViewById(R.id.title_back).getVisibility() == View.VISIBLE
        && dialogView.findViewById(R.id.message) != null) {
      ((TextView) dialogView.findViewById(R.id.message)).setTextColor(Color.parseColor("#666666"));
      ((TextView) dialogView.findViewById(R.id.message)).setLayoutParams(titledParams);
      ((TextView) dialogView.findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }
    WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
    int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    // The width is truncated to int. For example, a 1080 px wide display gives 1080 × 0.66 =
    // 712.8, which becomes 712 px.
    attrs.width = (int) ((double) displayWidth * 0.66D);
    dialog.getWindow().setAttributes(attrs);
    return dialog;
  }

  public DialogBuilder setCancelText(CharSequence text) {
    ((TextView) dialogView.findViewById(R.id.cancel)).setText(text);
    return this;
  }

  public DialogBuilder hideCancel() {
    cancelHidden = true;
    return this;
  }

  public DialogBuilder setMessage(CharSequence message) {
    ((TextView) dialogView.findViewById(R.id.message)).setText(message);
    return this;
  }

  public DialogBuilder setMessageGravity(int gravity) {
    ((TextView) dialogView.findViewById(R.id.message)).setGravity(gravity);
    return this;
  }

  public DialogBuilder setCancelListener(OnClickListener listener) {
    this.cancelListener = listener;
    return this;
  }

  public DialogBuilder setCancelable(Boolean cancelable) {
    this.cancelable = cancelable;
    return this;
  }

  public DialogBuilder setDismissListener(OnDismissListener listener) {
    this.dismissListener = listener;
    return this;
  }

  public DialogBuilder setSureListener(OnClickListener listener) {
    this.sureListener = listener;
    return this;
  }

  /**
   * Clears every existing child of the content container before adding the new view.
   */
  public DialogBuilder setContentView(View view) {
    ((LinearLayout) dialogView.findViewById(R.id.content)).removeAllViews();
    ((LinearLayout) dialogView.findViewById(R.id.content)).addView(view);
    return this;
  }

  public DialogBuilder setSureText(CharSequence text) {
    ((TextView) dialogView.findViewById(R.id.sure)).setText(text);
    return this;
  }

  public DialogBuilder setTitle(CharSequence text) {
    TextView titleTv = (TextView) dialogView.findViewById(R.id.title);
    // Making title_back visible switches the message to the titled style, but only if this is
    // called before create().
    dialogView.findViewById(R.id.title_back).setVisibility(View.VISIBLE);
    titleTv.setText(text);
    return this;
  }
}
