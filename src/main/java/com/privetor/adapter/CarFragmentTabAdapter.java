/*
 * Shows a list of tab titles in a RecyclerView, draws a divider view only under the last title,
 * and passes the position of a tapped row to a single click listener.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;

import java.util.List;

public class CarFragmentTabAdapter extends RecyclerView.Adapter<CarFragmentTabAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Kept by reference; getItemCount and the last-row check both read its current size.
     */
    private List<String> titles;
    private OnItemClickListener itemClickListener;

    public CarFragmentTabAdapter(Context context, List<String> titles) {
        this.inflater = LayoutInflater.from(context);
        this.titles = titles;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.titleText.setText(titles.get(position));
        // Only the final row shows the divider. Every other row hides it explicitly, which also
        // resets holders recycled from the last row.
        if (position == titles.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener((v) -> {
            // Passes the position captured at bind time. The listener is called without a null
            // check, so it must be set before any row is tapped.
            itemClickListener.onItemClick(v, position);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.select_item, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView, divider;
        TextView titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleText = (TextView) itemView.findViewById(R.id.tv_select);
            this.divider = itemView.findViewById(com.caltevio.activity.R.id.space);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
