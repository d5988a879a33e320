/*
 * Shows a horizontally swipeable set of images loaded from string addresses. It overlays a page
 * counter at the bottom right, an optional hint at the bottom left and an 80dp background strip
 * across the top. Both constructors call init, which builds the pager and the overlays. setList
 * must then fill list and imageViews in step and attach a ViewPagerAdapter, whose instantiateItem
 * adds the prebuilt ImageView for a position and loads the address at the same index into it. A
 * page listener keeps the counter in sync, and a tap on a page passes its index to the listener
 * set by setItemClick.
 */
package com.privetor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener;

import com.privetor.activity.R;
import com.privetor.util.UiUtils;
import com.ralrevel.toc.helper.ViewLoaderKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageSwichView extends RelativeLayout {

    ViewPager viewPager;

    Context context;

    ViewPagerAdapter adapter;

    /**
     * Image addresses, kept index-aligned with imageViews; the adapter reads both at the same
     * position.
     */
    List<String> list = new ArrayList<String>();

    /**
     * One prebuilt ImageView per page; the adapter reuses these instances rather than creating new
     * views.
     */
    ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

    TextView pageNumText;

    TextView hintText;

    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {

        void onItemClick(int index);
    }

    /**
     * Adds to, rather than replaces, the counter listener registered in init, so both run on each
     * page change.
     */
    public void addPageChangeListener(SimpleOnPageChangeListener onPageChangeListener) {

        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Children are added in the order pager, counter, top strip, hint; RelativeLayout draws later
     * children over earlier ones, so the overlays sit above the images. The counter and hint stay
     * hidden until setList or setHintText shows them.
     */
    void init(Context context) {

        this.context = context;
        viewPager = new ViewPager(context);
        viewPager.setId(R.id.ImageSwichView_viewpagerID);
        addView(viewPager, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageNumText = new TextView(context);
        pageNumText.setTextColor(getResources().getColor(R.color.white));
        pageNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        pageNumText.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.image_num_back));
        RelativeLayout.LayoutParams pageparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pageparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pageparams.setMargins(0, 0, UiUtils.dipToPx(context, 16),
                UiUtils.dipToPx(context, 16));
        pageNumText.setGravity(Gravity.CENTER);
        pageNumText.setPadding(UiUtils.dipToPx(context, 10), UiUtils.dipToPx(context, 5), UiUtils.dipToPx(context, 10), UiUtils.dipToPx(context, 5));
        addView(pageNumText, pageparams);
        pageNumText.setVisibility(GONE);

        // Full-width strip with no position rules, so it lies along the top edge over the pager.
        View topTransparent = new View(context);
        RelativeLayout.LayoutParams transparentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dipToPx(context, 80));
        topTransparent.setBackgroundResource(R.drawable.shape_car_detail_top_background);
        addView(topTransparent, transparentParams);

        hintText = new TextView(context);
        hintText.setVisibility(GONE);
        hintText.setTextColor(getResources().getColor(R.color.white));
        // The size here uses the default scaled-pixel unit, while the counter above is sized in
        // dp.
        hintText.setTextSize(12);
        hintText.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.image_num_back));
        RelativeLayout.LayoutParams hintparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        hintparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        hintparams.setMargins(UiUtils.dipToPx(context, 20), 0, 0,
                UiUtils.dipToPx(context, 20));
        hintText.setGravity(Gravity.CENTER);
        hintText.setPadding(UiUtils.dipToPx(context, 10), UiUtils.dipToPx(context, 5), UiUtils.dipToPx(context, 10), UiUtils.dipToPx(context, 5));
        addView(hintText, hintparams);
        hintText.setVisibility(GONE);
        // Rewrites the counter from the zero-based position; position 2 with five images gives
        // "3/5".
        viewPager.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageNumText.setText((position + 1) + "/" + list.size());
            }
        });
    }

    /**
     * Returns the live backing list, not a copy; the cast holds because list is created as an
     * ArrayList.
     */
    public ArrayList<String> getList() {

        return (ArrayList<String>) list;
    }

    /**
     * Makes the hint visible on first use; nothing in this class hides it again.
     */
    public void setHintText(String text) {

        hintText.setVisibility(VISIBLE);
        hintText.setText(text);
    }

    public void setItemClick(OnItemClickListener itemClick) {

        this.itemClickListener = itemClick;
    }

    /**
     * Appends to list and imageViews without clearing them, then builds a fresh adapter over the
     * whole imageViews list, so a second call adds pages after the existing ones.
     */
    public void setList(String[] list) {

        for (int i = 0; i < list.length; i++) {
            this.list.add(list[i]);
            ImageView img = new ImageView(context);
            img.setScaleType(ScaleType.FIT_CENTER);
            imageViews.add(img);

            // Captured per iteration so each listener reports its own position within the array
            // passed to this call.
            final int index = i;
            img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                }
            });
        }

        // With nothing stored, one empty address and a FIT_XY image are added so the pager still
        // has a page, which instantiateItem loads with the same placeholder and error drawables as
        // any other; the counter stays hidden.
        if (this.list.size() == 0) {
            pageNumText.setVisibility(GONE);
            this.list.add("");
            ImageView img = new ImageView(context);
            img.setScaleType(ScaleType.FIT_XY);
            imageViews.add(img);
        } else {
            // The page listener updates only when a page is selected, so the first page's text is
            // set here; three images show "1/3".
            pageNumText.setText("1/" + this.list.size());
            pageNumText.setVisibility(VISIBLE);
        }
        this.adapter = new ViewPagerAdapter(context, imageViews);
        viewPager.setAdapter(this.adapter);
    }

    public ImageSwichView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public ImageSwichView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 对应的adapter
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private Context context;
        // 界面列表
        private ArrayList<ImageView> imageViews = null;
        private HashMap<Integer, ImageView> viewCache = null;

        public ViewPagerAdapter(Context context, ArrayList<ImageView> imageViews) {

            this.context = context;
            this.imageViews = imageViews;

            viewCache = new HashMap<Integer, ImageView>();
        }

        /**
         * Detaches the page view so the same ImageView can be added to the pager again when its
         * position returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {

            return imageViews.size();
        }

        /**
         * Attaches the prebuilt view for the position at full size and starts loading the address
         * at the same index into it, with one drawable while loading and another on failure.
         * Because views are reused, destroyItem must have removed a view before it is added again.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            ImageView imageView = null;

            imageView = imageViews.get(position);

            ((ViewPager) container).addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewLoaderKt.with(imageView).error(R.drawable.car_pic_nocar)
                    .placeholder(R.drawable.car_detail_pic_default).load("" + list.get(position));
            return imageView;
        }

        /**
         * Reporting every page as changed makes notifyDataSetChanged rebuild all pages instead of
         * keeping existing ones.
         */
        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

        /**
         * instantiateItem returns the view itself as the page key, so an identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

    }
}
