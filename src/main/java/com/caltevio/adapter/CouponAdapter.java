/*
 * Binds coupon rows and wires up their copy link. The clipboard write happens inside the click,
 * while showing the copied notice is left to whoever owns the handler.
 */
package com.caltevio.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.caltevio.data.CouponInfo;

import java.util.List;

/**
 * Rows of the welfare coupons: title, value and expiry, and a link that copies the coupon code
 * and tells the handler (message 77) to show that it was copied. Expired coupons have no link.
 */
public class CouponAdapter extends BaseAdapter {

    /**
     * Sent with no obj; the handler's owner tells it apart from other messages by this what value.
     */
    public static final int MSG_COPIED = 77;

    private final Activity activity;
    private final Handler handler;
    private final List<CouponInfo.CouponItem> coupons;
    /**
     * Fixed for the adapter's life, so one adapter shows either valid or expired coupons, never
     * both.
     */
    private final boolean expired;

    public CouponAdapter(Activity activity, Handler handler, List<CouponInfo.CouponItem> coupons, boolean expired) {
        this.activity = activity;
        this.handler = handler;
        this.coupons = coupons;
        this.expired = expired;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_welfare_coupon, parent, false);
        }
        final CouponInfo.CouponItem coupon = coupons.get(position);
        ((TextView) convertView.findViewById(R.id.tv_coupon_title)).setText(coupon.getCoupon_title());
        ((TextView) convertView.findViewById(R.id.tv_coupon_value)).setText(coupon.getValue());
        ((TextView) convertView.findViewById(R.id.tv_coupon_expire)).setText(coupon.getExpire_time());
        View copy = convertView.findViewById(R.id.tv_coupon_copy);
        // Visibility is set on every bind because rows are recycled; otherwise a row reused from a
        // valid coupon could keep its link under an expired one.
        copy.setVisibility(expired ? View.GONE : View.VISIBLE);
        // The listener is replaced on each bind, so a click copies the coupon now at this
        // position, not the one the row showed before it was recycled.
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is code, and the text is the coupon's code as is.
                clipboard.setPrimaryClip(ClipData.newPlainText("code", coupon.getCode()));
                handler.sendEmptyMessage(MSG_COPIED);
            }
        });
        return convertView;
    }
}
