/*
 * Builds a permission prompt. The constructor inflates one content view and gives all three
 * buttons the filled background. Fluent setters put hint text and click listeners on that view,
 * and create() wraps it in a Dialog that is kept in the dialog field. Because every setter and
 * show* call works on the same view, calls made before or after create() both show up in the
 * dialog. The show* methods choose between an apply button, a settings button, or settings plus
 * sure, and shakeHint plays a shake animation on the hint text.
 */
package com.branerio.permission;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

class PermissionDialog {
    private Context context;
    private View contentView;
    Dialog dialog;
    /**
     * Nothing in this class changes it, so create() always makes a dialog that back presses and
     * outside taps cannot dismiss.
     */
    private boolean cancelable = false;

    public PermissionDialog(Context context) {
        this.context = context;
        // Inflated once with no parent; every setter looks up its child views in this same view.
        this.contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_permission_dialog_layout, null);
        initViews(context);
    }

    private void initViews(Context context) {
        context.getPackageName();
        TextView tvApply = (TextView) this.contentView.findViewById(R.id.tv_apply);
        TextView tvSetting = (TextView) this.contentView.findViewById(R.id.tv_setting);
        TextView tvSure = (TextView) this.contentView.findViewById(R.id.tv_sure);
        tvApply.setBackgroundResource(R.drawable.bg_btn_settings);
        tvSetting.setBackgroundResource(R.drawable.bg_btn_settings);
        tvSure.setBackgroundResource(R.drawable.bg_btn_settings);
    }

    public Dialog create() {
        // Call once per instance: each call puts the same content view into a new Dialog, and a
        // view can belong to only one parent.
        this.dialog = new Dialog(this.context, R.style.qq_permission_dialog_style);
        this.dialog.setCancelable(this.cancelable);
        this.dialog.setContentView(this.contentView);
        return this.dialog;
    }

    /**
     * Sets the same tv_hint_message view that shakeHint animates.
     */
    public PermissionDialog setHintMessage(SpannableStringBuilder message) {
        ((TextView) this.contentView.findViewById(R.id.tv_hint_message)).setText(message);
        return this;
    }

    public PermissionDialog setApplyListener(View.OnClickListener listener) {
        ((TextView) this.contentView.findViewById(R.id.tv_apply)).setOnClickListener(listener);
        return this;
    }

    public PermissionDialog setCloseListener(View.OnClickListener listener) {
        ((ImageView) this.contentView.findViewById(R.id.iv_close_dialog)).setOnClickListener(listener);
        return this;
    }

    public PermissionDialog setSettingListener(View.OnClickListener listener) {
        ((TextView) this.contentView.findViewById(R.id.tv_setting)).setOnClickListener(listener);
        return this;
    }

    public PermissionDialog setSureListener(View.OnClickListener listener) {
        ((TextView) this.contentView.findViewById(R.id.tv_sure)).setOnClickListener(listener);
        return this;
    }

    /**
     * The animation is loaded anew on each call and runs only on the hint text view.
     */
    public void shakeHint() {
        Animation shakeAnim = AnimationUtils.loadAnimation(this.context, R.anim.qq_permission_shake_anim);
        this.contentView.findViewById(R.id.tv_hint_message).startAnimation(shakeAnim);
    }

    /**
     * The show* methods choose which buttons appear. Hidden buttons are GONE, so they take no
     * space.
     */
    public PermissionDialog showApplyOnly() {
        ((TextView) this.contentView.findViewById(R.id.tv_apply)).setVisibility(View.VISIBLE);
        ((TextView) this.contentView.findViewById(R.id.tv_setting)).setVisibility(View.GONE);
        ((TextView) this.contentView.findViewById(R.id.tv_sure)).setVisibility(View.GONE);
        return this;
    }

    public PermissionDialog showSettingOnly() {
        ((TextView) this.contentView.findViewById(R.id.tv_apply)).setVisibility(View.GONE);
        TextView tvSetting = (TextView) this.contentView.findViewById(R.id.tv_setting);
        tvSetting.setVisibility(View.VISIBLE);
        // The filled background is set again because showSettingAndSure may have switched this
        // button to the stroked style.
        tvSetting.setTextColor(Color.WHITE);
        tvSetting.setBackgroundResource(R.drawable.bg_btn_settings);
        ((TextView) this.contentView.findViewById(R.id.tv_sure)).setVisibility(View.GONE);
        return this;
    }

    public PermissionDialog showSettingAndSure() {
        ((TextView) this.contentView.findViewById(R.id.tv_apply)).setVisibility(View.GONE);
        TextView tvSetting = (TextView) this.contentView.findViewById(R.id.tv_setting);
        // The stroked background and library color set the settings button apart from the sure
        // button, which keeps the filled background from initViews.
        tvSetting.setBackgroundResource(R.drawable.bg_btn_settings_stroke);
        tvSetting.setTextColor(tvSetting.getContext().getResources().getColor(R.color.color_permission_lib));
        tvSetting.setVisibility(View.VISIBLE);
        ((TextView) this.contentView.findViewById(R.id.tv_sure)).setVisibility(View.VISIBLE);
        return this;
    }
}
