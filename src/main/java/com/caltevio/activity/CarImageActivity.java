/*
 * Shows a car's photos in a ViewPager with a horizontal strip of thumbnails. onCreate binds views,
 * sets up the strip, and reads the car id, source and starting index from the intent. It then
 * calls loadImages, which fetches on a background thread and posts the result to the handler. The
 * handler builds the pager and thumbnail adapters and selects the starting image. Page changes
 * reach selectImage, which scrolls the strip and moves the checked thumbnail. The strip's scroll
 * listener re-applies the adapter's checked states to visible rows. The checked state lives in the
 * adapter's lists and in the lastPosition and userSelecting fields.
 */
package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.caltevio.R;
import com.caltevio.adapter.CarImgThumbAdapter;
import com.caltevio.adapter.ImagePagerAdapter;
import com.caltevio.component.NetHintView;
import com.caltevio.data.CarImagesInfo;
import com.caltevio.data.RestResult;
import com.caltevio.util.StringUtils;

import java.util.List;

public class CarImageActivity extends BaseActivity {

    /**
     * Message codes posted by the loading thread: MSG_IMAGES carries the image data, MSG_ERROR a
     * failure message.
     */
    private static final int MSG_IMAGES = 0;

    private static final int MSG_ERROR = 1;

    @BindView(R.id.vp)
    ViewPager vp_;
    @BindView(R.id.rv_gallery)
    RecyclerView gallery;

    @BindView(R.id.net_hint)
    NetHintView netHintView;

    // 车源ID
    private String carId;

    // 车源来源
    private String carSource;


    // 缩略图适配器
    private CarImgThumbAdapter thumbAdapter;

    /**
     * Starting image from the intent. It is reset to 0 when it is past the end of the loaded
     * thumbnails.
     */
    private int imgIndex;

    /**
     * Set by a thumbnail tap just before the pager moves, so the selectImage call that follows
     * skips its near-end branch. selectImage clears it at the end.
     */
    private boolean userSelecting; // 用户选择了图片

    /**
     * Set to the selected position when the strip is scrolled to its last item, otherwise -1. With
     * 10 thumbnails, the last index is 9, so the near-end branch in selectImage runs only when
     * lastPosition is 7, 8 or 9.
     */
    int lastPosition; // 最后显示的item位置


    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Drops results that arrive after the activity started finishing, so no views are
            // touched then.
            if (isFinishing()) return;
            netHintView.setVisibility(View.GONE);
            switch (msg.what) {
                case MSG_IMAGES:
                    CarImagesInfo images = (CarImagesInfo) msg.obj;
                    List<String> thumbImgs = images.getThumbs();
                    ImagePagerAdapter adapter = new ImagePagerAdapter(CarImageActivity.this, images.getBigImgs());
                    vp_.setAdapter(adapter);

                    // For example, imgIndex 12 with 8 thumbnails starts at image 0.
                    if (imgIndex >= thumbImgs.size()) imgIndex = 0;
                    // Thumbnails are set up before selectImage, because selectImage returns early
                    // while thumbAdapter is null.
                    setupThumbs(thumbImgs, imgIndex);
                    selectImage(imgIndex); // select and scroll
                    vp_.setCurrentItem(imgIndex);
                    break;
                case MSG_ERROR:
                    netHintView.showBadNetwork();
                    break;
            }
        }

    };

    private void setupThumbs(List<String> thumbImgs, int selectedPosition) {
        thumbAdapter = new CarImgThumbAdapter(this, thumbImgs, selectedPosition);
        thumbAdapter.setThumbClickListener(new CarImgThumbAdapter.OnThumbClickListener() {
            @Override
            public void onThumbClick(View view, int position) {
                // userSelecting is set before moving the pager, so a selectImage call that the
                // page change triggers skips its near-end branch. The previously selected
                // thumbnail is then unchecked if its holder is on screen.
                userSelecting = true;
                vp_.setCurrentItem(position);
                int oldCheckedPosition = thumbAdapter.getSelectedPosition();
                CarImgThumbAdapter.ImageViewHolder holder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(oldCheckedPosition);
                if (holder != null) holder.imageView.setChecked(false);
            }
        });
        gallery.setAdapter(thumbAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_image);
        initTitleBar("车源图片", R.drawable.left_arrow, 0);
        // Must follow setContentView so the bound views exist, and precede initGallery, which uses
        // gallery.
        ButterKnife.bind(this);
        initGallery();
        Intent it = getIntent();
        carId = it.getStringExtra("carId");
        carSource = it.getStringExtra("carSource");
        String carImgIndex = it.getStringExtra("imgIndex");

        // carId and carSource are kept for loadImages, including when the reload view calls it
        // again.
        imgIndex = StringUtils.toInt((Object) carImgIndex); //初始展示的图片位置
        loadImages();
    }

    @Override
    @OnClick({R.id.icon1, 2131755832})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case 2131755832:
                loadImages();
                break;
            default:
                break;
        }
    }


    @OnPageChange(R.id.vp)
        /* package */ void onPageSelected(int position) {
        selectImage(position);
    }

    /**
     * 滚动到选中项
     *
     * @param position 选中项位置
     */
    private void selectImage(int position) {
        // Page changes can arrive before the images have loaded; without the adapter there is
        // nothing to sync.
        if (thumbAdapter == null) return;
        // Marks the new position checked first. The strip is then scrolled so that position sits
        // at its left edge.
        thumbAdapter.getCheckedStates().set(position, true); // selected state
        LinearLayoutManager ll = (LinearLayoutManager) gallery.getLayoutManager();
        ll.scrollToPositionWithOffset(position, 0);
        int lastItemPosition = thumbAdapter.getItemCount() - 1;
        int lastVisibleItem = ll.findLastVisibleItemPosition();
        // 上一个选择的图片位置
        int oldCheckedPosition = thumbAdapter.getSelectedPosition();

        // Runs only for pager moves that did not come from a thumbnail tap while lastPosition is
        // within two of the last thumbnail. It moves the selection, updates the checked lists, and
        // toggles the visible holders for the new position and for lastPosition.
        if (!userSelecting && lastPosition >= lastItemPosition - 2) {
            thumbAdapter.setSelectedPosition(position);
            thumbAdapter.getCheckedStates().set(oldCheckedPosition, false);
            thumbAdapter.updateCheckedStates(position);
            CarImgThumbAdapter.ImageViewHolder holder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(position);
            CarImgThumbAdapter.ImageViewHolder oldCheckedholder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(lastPosition);
            if (null != holder) {
                holder.imageView.setChecked(true);
            }
            if (oldCheckedholder != null) oldCheckedholder.imageView.setChecked(false);
        }

        // When the last thumbnail is visible, the position is remembered and the selection and
        // checked state move from the old position to the new one. Holders are toggled only when
        // on screen; rows off screen pick up their state from the scroll listener.
        if (lastVisibleItem == lastItemPosition) {
            lastPosition = position;
            CarImgThumbAdapter.ImageViewHolder holder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(position);
            CarImgThumbAdapter.ImageViewHolder oldCheckedholder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(oldCheckedPosition);
            thumbAdapter.setSelectedPosition(position);
            thumbAdapter.updateCheckedStates(position);
            thumbAdapter.getCheckedStates().set(oldCheckedPosition, false);
            if (null != holder) {
                holder.imageView.setChecked(true);
                if (oldCheckedholder != null) {
                    oldCheckedholder.imageView.setChecked(false);
                }
            }
        } else {
            // Away from the end of the strip, -1 keeps the near-end branch from running on the
            // next call.
            lastPosition = -1;
        }
        userSelecting = false;
    }

    private void initGallery() {
        gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Visible rows may be recycled holders, so after each scroll their checked look is reset
        // from the adapter's checked list. Any row still marked checked becomes the selected
        // position.
        gallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePosition = manager.findLastVisibleItemPosition();
                for (int i = manager.findFirstVisibleItemPosition(); i <= lastVisiblePosition; i++) {
                    CarImgThumbAdapter.ImageViewHolder holder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        if (thumbAdapter.getCheckedStates().get(i)) {
                            holder.imageView.setChecked(true);
                            thumbAdapter.setSelectedPosition(i);
                            thumbAdapter.updateCheckedStates(i);
                        } else {
                            holder.imageView.setChecked(false);
                            thumbAdapter.getCheckedStates().set(i, false);
                        }
                    }
                }
            }
        });
    }


    public void loadImages() {
        netHintView.showLoading();
        // The fetch runs off the main thread. Its outcome returns through the handler, so all view
        // changes happen in handleMessage.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = cityLocator.getCarImgs(carId, carSource);
                if (result.isSuccess()) {
                    handler.obtainMessage(MSG_IMAGES, result.getData()).sendToTarget();
                } else {
                    // The failure message is sent along, but the MSG_ERROR case only shows the
                    // bad-network view.
                    handler.obtainMessage(MSG_ERROR, result.getMessage()).sendToTarget();
                }
            }
        }).start();

    }


}
