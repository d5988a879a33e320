/*
 * Shows a list of car image thumbnails loaded from URLs and keeps one of them marked as chosen.
 * The constructor builds checkedStates, one flag per URL, with only selectPos set.
 * onBindViewHolder loads each image with a placeholder and applies that image's flag. Taps go
 * through bindClickListener, which reports the adapter position to an optional
 * OnThumbClickListener and then moves the flag; selectItem does the same for callers. Those two
 * paths update selectedPosition and checkedStates together, while setSelectedPosition changes only
 * selectedPosition.
 */
package com.caltevio.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltevio.activity.R;
import com.caltevio.component.CarThumbView;
import com.caltevio.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆图片缩略图列表适配，记录当前选中的图片位置
 *
 */
public class CarImgThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context            context;
    private OnThumbClickListener listener;
    private List<String> imageUrls;
    //当前选中的position
    private int selectedPosition = -1;
    /**
     * One flag per image, sized to imageUrls at construction. getCheckedStates hands out this same
     * list, so callers see the live flags and can change them.
     */
    private List<Boolean> checkedStates;

    /**
     * Checks the given holder at once and rewrites the flags. Other visible holders keep the state
     * they show until they are bound again.
     */
    public void selectItem(int pos, ImageViewHolder holder) {
        this.selectedPosition = pos;
        holder.imageView.setChecked(true);
        updateCheckedStates(pos);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public CarImgThumbAdapter(Context context, List<String> imageUrls, int selectPos) {
        this.context = context;
        this.imageUrls = imageUrls;
        checkedStates = new ArrayList<Boolean>(imageUrls.size());
        checkedStates = new ArrayList<>();
        // A selectPos outside 0..size-1, such as -1, leaves every flag false. For example, 3 URLs
        // with selectPos 1 give [false, true, false].
        selectedPosition = selectPos;
        //初始化该标记集合，只有selectPos为选中
        for (int i = 0; i < imageUrls.size(); i++) {
            if (i == selectPos) {
                checkedStates.add(true);
            } else {
                checkedStates.add(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.car_image_thumb_item, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        bindClickListener(view, viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageLoader.ImageDisplayOptions options = ImageLoader.ImageDisplayOptionsBuilder.withPlaceholder(R.drawable.image_replace);
        ImageLoader.display(imageUrls.get(position), ((ImageViewHolder) holder).imageView, options);
        // A recycled view takes its check state from the flags here, so a check left over from
        // another position is overwritten.
        boolean checked = checkedStates.get(position);
        //根据标记设置是否已选状态
        ((ImageViewHolder) holder).imageView.setChecked(checked);
    }
    //只把currentPosition标记为选中，其余都置为未选中
    public  void updateCheckedStates(int currentPosition){
        // Position -1, or one past the end, clears every flag. For example, size 3 with position 2
        // gives [false, false, true].
        for(int i=0;i<checkedStates.size();i++){
            if(i==currentPosition){
                checkedStates.set(i,true);
            }else{
                checkedStates.set(i,false);
            }
        }
    }

    public List<Boolean> getCheckedStates(){
        return checkedStates;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv) public CarThumbView imageView;
        public ImageViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private void bindClickListener(View view, final ImageViewHolder holder){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout update
                // is pending. The listener then receives -1, and every flag is cleared.
                int pos = holder.getAdapterPosition();
                // The listener runs before the selection moves, so inside onThumbClick
                // getSelectedPosition still returns the previous pick.
                if (listener != null){
                    listener.onThumbClick(holder.imageView,pos);
                }
                //点击图片切换选中状态
                selectedPosition = pos;
                updateCheckedStates(pos);
                holder.imageView.setChecked(true);
            }
        });

    }

    public void setThumbClickListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    public interface OnThumbClickListener {
        void onThumbClick(View view, int position);
    }
}
