/*
 * Binds loan rows and keeps each tick in its LoanInfo rather than in the view, so a recycled row
 * always shows the right tick.
 */
package com.caltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.caltevio.data.LoanInfo;

import java.util.List;

/**
 * Rows of the loan channels: a tick box, the channel's name and how often it was chosen, and an
 * info link. Ticking stores the state on the LoanInfo and tells the check listener; the link
 * tells the info listener which row it was.
 */
public class LoanAdapter extends BaseAdapter {

    /**
     * Told the box's new state after the user ticks or unticks a row, once the LoanInfo already
     * holds it.
     */
    public interface OnLoanCheckListener {
        void onCheckChanged(boolean checked);
    }

    /**
     * Gets the clicked link view and the row position it was bound to.
     */
    public interface OnLoanInfoClickListener {
        void onInfoClick(View view, int position);
    }

    private final LayoutInflater inflater;
    private final List<LoanInfo> loans;
    /**
     * Both listeners are optional and read at click time, so setting them after the list is shown
     * still takes effect.
     */
    private OnLoanCheckListener checkListener;
    private OnLoanInfoClickListener infoClickListener;

    public LoanAdapter(Context context, List<LoanInfo> loans) {
        this.inflater = LayoutInflater.from(context);
        this.loans = loans;
    }

    public void setOnLoanCheckListener(OnLoanCheckListener listener) {
        this.checkListener = listener;
    }

    public void setOnLoanInfoClickListener(OnLoanInfoClickListener listener) {
        this.infoClickListener = listener;
    }

    @Override
    public int getCount() {
        return loans.size();
    }

    @Override
    public LoanInfo getItem(int position) {
        return loans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_loan_channel, parent, false);
        }
        final LoanInfo loan = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_loan_name)).setText(loan.getName());
        ((TextView) convertView.findViewById(R.id.tv_loan_count)).setText(loan.getCount());
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_loan);
        // Restoring the tick with setChecked fires no click, so binding a recycled row never
        // writes its old state into this LoanInfo.
        check.setChecked(loan.isCheck());
        // This is a click listener, not a checked-change one. It runs only on a user tap, after
        // the box has toggled, so isChecked is already the new state.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loan.setCheck(check.isChecked());
                if (checkListener != null) {
                    checkListener.onCheckChanged(check.isChecked());
                }
            }
        });
        // Replaced on each bind, so the reported position is this row's and not that of the row it
        // was recycled from.
        convertView.findViewById(R.id.tv_loan_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoClickListener != null) {
                    infoClickListener.onInfoClick(v, position);
                }
            }
        });
        return convertView;
    }
}
