/*
 * Shows a vehicle's pictures, with an optional video as the first item, in a swipeable pager, a
 * horizontal thumbnail strip and a position/count label kept in step. onCreate reads the start
 * index, the optional video and the image URLs from the intent. If there is no URL list, it falls
 * back to a serialized base info whose picture URLs are used and which also enables a lowest-price
 * inquiry button. showImages installs the pager adapter and builds the thumbnail adapter, and each
 * page change runs updateSelection to move the highlight and scroll the strip. A thumbnail click
 * drives the pager and sets thumbClicked for that one update; video is paused off page 0, resumed
 * on it and released on destroy.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.privetor.adapter.CarImagePageAdapter;
import com.privetor.adapter.CarImgThumbAdapter;
import com.privetor.component.LoadingDialog;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;
import com.ralrevel.toc.module.cardetail.CarDetailContactHelper;
import com.ralrevel.toc.module.im.ImMessageHelper;

import analytics.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CarImageActivity extends NoFragmentActivity {

    @BindView(R.id.vp)
    ViewPager vp_;

    @BindView(R.id.rv_gallery)
    RecyclerView gallery;

    @BindView(com.caltevio.activity.R.id.tv_count)
    TextView tvCount;

    private CarImgThumbAdapter thumbAdapter;

    /**
     * Thumbnail index that updateSelection last recorded as highlighted, or -1 when the strip's
     * end was not visible; it starts at 0.
     */
    int selectedPosition;

    /**
     * Set by a thumbnail click just before the pager moves, so the next updateSelection skips its
     * first highlight block; it is reset at the end of every updateSelection.
     */
    private boolean thumbClicked;

    /**
     * Start page taken from the intent; showImages resets it to 0 when it is past the end of the
     * list.
     */
    private int imageIndex;

    /**
     * Optional video from the intent; when non-null it occupies page 0 and thumbnail 0.
     */
    private CarBaseInfo.VideoInfo videoInfo;

    /**
     * Installs the pager adapter with the given URL list, then builds the thumbnail strip from a
     * list that may have the video thumb prepended, and selects imageIndex in both.
     */
    private void showImages(List<String> list) {

        CarImagePageAdapter adapter = new CarImagePageAdapter(this, videoInfo, list);

        vp_.setAdapter(adapter);

        // Checked against the list before any video thumb is added; for example, five URLs and an
        // index of 7 give page 0.
        if (imageIndex >= list.size()) {
            imageIndex = 0;
        }
        // The video thumbnail takes the first slot of the thumbnail strip
        if (videoInfo != null) {
            // A new list is built so the list already handed to the pager adapter stays unchanged,
            // and so an Arrays.asList list, which rejects add, can still be prefixed.
            ArrayList<String> videoList = new ArrayList<>(list);
            videoList.add(0, videoInfo.getThumbs());
            list = videoList;
        }
        // The thumbnail adapter must exist before updateSelection runs, because that method
        // returns early while thumbAdapter is null.
        setupThumbnails(list, imageIndex);
        updateSelection(imageIndex);
        vp_.setCurrentItem(imageIndex);

    }

    /**
     * Runs on each pager page change through the bound listener: marks thumbnail i as selected,
     * scrolls it to the strip's left edge and moves the checked highlight from the adapter's
     * previous selection to i.
     */
    private void updateSelection(int i) {
        if (thumbAdapter == null) {
            return;
        }

        thumbAdapter.getSelectedStates().set(i, true);
        ((LinearLayoutManager) gallery.getLayoutManager()).scrollToPositionWithOffset(i, 0);

        int lastItemPosition = thumbAdapter.getItemCount() - 1;
        // Read right after the scroll request and compared below with the last index, to tell
        // whether the strip's end is on screen.
        int lastVisibleItemPosition = ((LinearLayoutManager) gallery.getLayoutManager()).findLastVisibleItemPosition();

        int defaultSelectedPosition = thumbAdapter.getSelectedPosition();

        // Only for swipes: when the remembered selection lies in the last three thumbnails, the
        // highlight switches to i at once. For example, with ten thumbnails (last index 9), this
        // happens when selectedPosition is 7 or more; with three or fewer thumbnails the initial 0
        // always qualifies.
        if (!thumbClicked) {
            if (selectedPosition >= lastItemPosition - 2) {
                thumbAdapter.setSelectedPosition(i);
                thumbAdapter.getSelectedStates().set(defaultSelectedPosition, false);
                thumbAdapter.updateSelection(i);
                CarImgThumbAdapter.ImageViewHolder holder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(i);
                CarImgThumbAdapter.ImageViewHolder defaultHolder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(selectedPosition);
                if (holder != null) {
                    holder.imageView.setChecked(true);
                }
                if (defaultHolder != null) {
                    defaultHolder.imageView.setChecked(false);
                }
            }
        }

        // When the strip's last thumbnail is visible, the highlight moves to i and i is
        // remembered. Otherwise -1 disables the branch above on the next call, unless the strip
        // has at most two thumbnails.
        if (lastVisibleItemPosition == lastItemPosition) {

            selectedPosition = i;

            CarImgThumbAdapter.ImageViewHolder holder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(i);
            CarImgThumbAdapter.ImageViewHolder defaultHolder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(defaultSelectedPosition);

            thumbAdapter.setSelectedPosition(i);
            thumbAdapter.updateSelection(i);
            thumbAdapter.getSelectedStates().set(defaultSelectedPosition, false);

            // The old holder is unchecked only when the holder for i is on screen.
            if (holder != null) {
                holder.imageView.setChecked(true);
                if (defaultHolder != null) {
                    defaultHolder.imageView.setChecked(false);
                }
            }

        } else {
            selectedPosition = -1;
        }
        // Reset here so that a click's flag affects only this one update.
        thumbClicked = false;

    }

    /**
     * Must run before showImages, because updateSelection and the scroll listener cast the layout
     * manager to LinearLayoutManager.
     */
    private void setupGallery() {
        gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // On every scroll, each visible holder's checked state is set from the adapter's
        // selected-state list; a true entry also becomes the adapter's selected position.
        gallery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int lastItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int firstItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                for (int i = firstItemPosition; i <= lastItemPosition; i++) {

                    CarImgThumbAdapter.ImageViewHolder holder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(i);

                    if (holder != null) {
                        if (thumbAdapter.getSelectedStates().get(i)) {
                            holder.imageView.setChecked(true);
                            thumbAdapter.setSelectedPosition(i);
                            thumbAdapter.updateSelection(i);
                        } else {
                            holder.imageView.setChecked(false);
                            thumbAdapter.getSelectedStates().set(i, false);
                        }
                    }

                }
            }
        });
    }

    /**
     * Builds a new thumbnail adapter over imgUrls, telling it whether a video leads the list, and
     * sets a one-based label; for example, index 2 of six thumbnails gives 3/6.
     */
    private void setupThumbnails(List<String> imgUrls, int defaultSelected) {

        tvCount.setText((defaultSelected + 1) + "/" + imgUrls.size());
        thumbAdapter = new CarImgThumbAdapter(this, videoInfo != null, imgUrls, defaultSelected);

        thumbAdapter.setOnItemClickListener(new CarImgThumbAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Set before moving the pager, because setCurrentItem can fire onPageSelected, and
                // so updateSelection, straight away.
                thumbClicked = true;
                vp_.setCurrentItem(position);
                // Only the old highlight is cleared here; updateSelection, reached through the
                // page change, checks the new one.
                int oldChosenPosition = thumbAdapter.getSelectedPosition();
                CarImgThumbAdapter.ImageViewHolder holder = (CarImgThumbAdapter.ImageViewHolder) gallery.findViewHolderForAdapterPosition(oldChosenPosition);
                if (holder != null) {
                    holder.imageView.setChecked(false);
                }
            }
        });

        gallery.setAdapter(thumbAdapter);

    }

    /**
     * Only the title-bar icon is wired to this handler, and it closes the screen.
     */
    @Override
    @OnClick(com.caltevio.activity.R.id.icon1)
    public void onClick(View view) {
        switch (view.getId()) {
            case com.caltevio.activity.R.id.icon1:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_image);
        loadingDialog = new LoadingDialog(this);
        initTitleBar("车辆图片/视频", R.drawable.left_arrow, 0);
        // Binding must come before setupGallery and the pager calls, which use the bound views.
        ButterKnife.bind(this);

        setupGallery();

        Intent intent = getIntent();

        // The index arrives as a string extra and is turned into an int by the app's helper.
        imageIndex = AppUtils.toIntLimit(intent.getStringExtra("imgIndex"));

        // A second page listener besides the bound onPageSelected; it keeps video playback and the
        // count label in step with the pager.
        vp_.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CarImagePageAdapter adapter = (CarImagePageAdapter) vp_.getAdapter();
                // Page 0 is the video when videoInfo is set: leaving it pauses playback and
                // returning to it resumes it.
                if (position != 0 && videoInfo != null) {
                    adapter.pauseVideo();
                }else if(position == 0){
                    adapter.resumeVideo();
                }

                // The label is rebuilt from the pager adapter's count on each page change.
                tvCount.setText((position + 1) + "/" + vp_.getAdapter().getCount());
            }

        });
        // Read before showImages, which passes it to both adapters and prefixes its thumbnail.
        videoInfo = (CarBaseInfo.VideoInfo) intent.getSerializableExtra("videoInfo");
        ArrayList<String> list = intent.getStringArrayListExtra("list");

        // Without an explicit URL list, the pictures come from the serialized base info, which
        // also backs the inquiry button.
        if (list != null) {
            showImages(list);
        } else {
            CarBaseInfo info = (CarBaseInfo) intent.getSerializableExtra("baseInfo");
            showImages(Arrays.asList(info.getPicUrls()));
            TextView tvLowest = findViewById(com.caltevio.activity.R.id.tv_lowest_price);
            tvLowest.setVisibility(View.VISIBLE);
            tvLowest.setOnClickListener(view -> {
                // Opens in-app chat when the online settings enable it and this car's IM status is
                // 1; otherwise it uses the contact flow with the shared loading dialog. Each path
                // logs its own tracking event first.
                if (DataLoader.getOnlineInfo().showIM() && info.getImStatus() == 1) {
                    new Track()
                            .addParam("来源", "车辆图片询底价")
                            .logEvent("进入聊天对话");
                    ImMessageHelper.INSTANCE.sendRetail(info, this);
                } else {
                    new Track().addParam("进入来源", "车辆图片区询底价").logEvent("联系卖家");
                    CarDetailContactHelper.startContact(this, 1, info, loadingDialog);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Video resources are released before the activity is torn down; the null check covers a
        // pager that never got an adapter.
        CarImagePageAdapter adapter = (CarImagePageAdapter) vp_.getAdapter();
        if (adapter != null) {
            adapter.releaseVideo();
        }
        super.onDestroy();
    }

    /**
     * Bound through ButterKnife to the pager's page selection, and runs alongside the listener
     * added in onCreate.
     */
    @OnPageChange(R.id.vp)
    void onPageSelected(int i) {
        updateSelection(i);    }
}
