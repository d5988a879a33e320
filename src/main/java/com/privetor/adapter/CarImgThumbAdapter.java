/*
 * RecyclerView adapter that shows one thumbnail per URL and tracks a single selected item. A
 * parallel list of booleans holds each row's checked state, and selectedPosition holds the
 * selected index. The constructor builds that list, and updateSelection rewrites it. A click
 * notifies the listener first, then records the clicked position and rewrites the states. When
 * showVideo is true, only the first row shows the video marker.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.activity.R;
import com.privetor.component.CarThumbView;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.ViewLoaderKt;

import java.util.ArrayList;
import java.util.List;

public class CarImgThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean showVideo;

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv)
        public CarThumbView imageView;
        @BindView(com.caltevio.activity.R.id.iv_video)
        public ImageView ivVideo;
        public ImageViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private List<String> urls;
    private List<Boolean> selectedStates;
    private Context context;
    /**
     * Starts at -1, but the constructor always overwrites it with its argument.
     */
    private int selectedPosition = -1;

    private OnItemClickListener onItemClickListener;

    public CarImgThumbAdapter(Context context, boolean showVideo, List<String> data, int selectedPosition) {
        this.context = context;
        this.urls = data;
        selectedStates = new ArrayList<>(data.size());
        selectedStates = new ArrayList<>();
        this.selectedPosition = selectedPosition;
        this.showVideo = showVideo;
        // Marks only the matching index true; for example, 3 URLs with selectedPosition 1 give
        // false, true, false, and -1 gives all false.
        for (int i = 0; i < data.size(); i++) {
            if (i == selectedPosition) {
                selectedStates.add(true);
            } else {
                selectedStates.add(false);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the field itself, so caller changes alter what onBindViewHolder checks.
     */
    public List<Boolean> getSelectedStates() {
        return selectedStates;
    }

    private void bindClickListener(final View convertView, final ImageViewHolder holder) {

        // 为条目设置点击事件监听器
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than at bind time, so the index follows inserts and
                // moves; it can be RecyclerView.NO_POSITION (-1), which leaves every state false.
                int clickedPosition = holder.getAdapterPosition();
                // 更新选中项的位置
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.imageView, clickedPosition);
                }
                selectedPosition = clickedPosition;
                // Only the list changes here, so other visible rows keep their checked look until
                // they are rebound; the clicked view is checked directly below.
                updateSelection(selectedPosition);
                holder.imageView.setChecked(true);
            }
        });
    }


    public interface OnItemClickListener{
        void  onItemClick(View view,int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The parameter shadows the field; neither the field nor the adapter is touched, only the
     * list.
     */
    public void updateSelection(int selectedPosition) {
        for (int i=0;i<selectedStates.size();i++) {
            if (i==selectedPosition) {
                selectedStates.set(i, true);
            } else {
                selectedStates.set(i, false);
            }
        }
    }

    /**
     * Changes only the index; the states list stays as it was.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Same steps as a click, but without notifying the listener.
     */
    public void selectItem(int position, ImageViewHolder vHolder) {
        selectedPosition = position;
        vHolder.imageView.setChecked(true);
        updateSelection(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder vHolder = (ImageViewHolder) holder;
        // The target size is 100 by 76 dp, turned into pixels; the car_default drawable shows
        // while loading and on failure.
        ViewLoaderKt.createLoader(vHolder.imageView)
                .error(R.drawable.car_default)
                .placeholder(R.drawable.car_default)
                .size(UiUtils.dipToPxFloat(context, 100.0F), UiUtils.dipToPxFloat(context, 76.0F))
                .load(urls.get(position));
        // The states list keeps the size the data had at construction, so urls must not grow
        // afterwards or this get throws.
        vHolder.imageView.setChecked(selectedStates.get(position));

        // Both branches are needed because recycled holders keep the visibility set for an earlier
        // row.
        if(showVideo && position == 0){
            vHolder.ivVideo.setVisibility(View.VISIBLE);
        }else{
            vHolder.ivVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.car_image_thumb_item, parent, false);

        ImageViewHolder vHolder = new ImageViewHolder(v);
        // The listener is attached once per holder, not on every bind.
        bindClickListener(v, vHolder);

        return vHolder;
    }
}
