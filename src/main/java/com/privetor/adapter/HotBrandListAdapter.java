/*
 * Shows brands as a sectioned list that opens with a fixed title header and then a single row
 * holding a grid of up to eight hot brands. After these come the brands, grouped under a header
 * for each initial. The constructor builds the flat items list and the initial-to-index map used
 * by getInitialPosition and getBrandPosition. When the hot row is bound, the hot brands are
 * fetched from CacheHelper on a new thread if they are not yet held. hotHandler then fills the
 * grid slots on its Looper thread and wires each slot's click to fragment.selectBrand.
 */
package com.privetor.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.BrandInfo;
import com.privetor.fragment.CarSelectorFragment;
import com.privetor.util.ImageUtil;
import com.privetor.util.ImageUtil.ImageOptions;
import com.privetor.util.ImageUtil.ImageOptionsFactory;
import com.ralrevel.toc.helper.CacheHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotBrandListAdapter extends BaseAdapter {
    /**
     * The three row kinds, used directly as view type indexes; getViewTypeCount returns 3, so each
     * value must stay below that count.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_HOT = 2;

    /**
     * The %s takes the brand id to build each logo URL, for the list rows and for the hot grid.
     */
    private static final String IMAGE_URL_FORMAT = "http://assets.brandimages.example/theme/images/brand/large/b%s.jpg";

    /**
     * Index 0 is the fixed header and index 1 is the hot-brand row. After them come letter
     * headers, which hold their initial String, and content entries, which hold a BrandInfo.
     */
    private List<HotBrandListItem> items = new ArrayList<HotBrandListItem>();
    /**
     * Maps an initial to the index of its header in items; these indexes start at 2 because of the
     * two leading rows.
     */
    private Map<Object, Integer> initialPositions = new HashMap<Object, Integer>();
    private CarSelectorFragment fragment;
    private LayoutInflater inflater;
    /**
     * -1 highlights no content row.
     */
    private int selectedPosition = -1;

    /**
     * Null until the first load finishes; the loading thread writes it and hotHandler reads it.
     */
    private List<BrandInfo> hotBrands;

    // Fills the hot-brand grid once the hot brands have been loaded in the background
    private Handler hotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 carries the hot row's view in obj; getView sends it either directly or
            // after the background load.
            switch (msg.what) {
                case 0:
                    // When nothing was loaded, the grid keeps its inflated layout; slots past the
                    // last loaded brand keep theirs too.
                    if (hotBrands == null || hotBrands.isEmpty()) {
                        return;
                    }
                    // The hot row's root view, in which each slot's icon, name and clickable
                    // container are found by id.
                    final View hotView = (View) msg.obj;

                    // Slot 1 is filled whenever at least one brand is held, and brands past the
                    // eighth are never shown.
                    final BrandInfo brand1 = hotBrands.get(0);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand1.getId()), (ImageView) hotView.findViewById(R.id.iv_icon_1), imageOptions);
                    ((TextView) hotView.findViewById(R.id.tv_name_1)).setText(brand1.getName());
                    // The listener captures this slot's BrandInfo, so a click selects that brand
                    // in the owning fragment.
                    hotView.findViewById(R.id.ll_brand_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand1);
                        }
                    });

                    // Each size check requires the count needed for the next slot, and the first
                    // one that fails ends the case. With two hot brands, slots 1 and 2 are filled
                    // and the check for 3 stops there, leaving slots 3 to 8 as inflated.
                    if (hotBrands.size() < 2) break;
                    final BrandInfo brand2 = hotBrands.get(1);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand2.getId()), (ImageView) hotView.findViewById(R.id.iv_icon_2), imageOptions);
                    ((TextView) hotView.findViewById(R.id.tv_name_2)).setText(brand2.getName());
                    hotView.findViewById(R.id.ll_brand_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand2);
                        }
                    });

                    // Slot 3 is bound the same way: icon URL from the brand id, name text, and a
                    // click that selects the captured brand.
                    if (hotBrands.size() < 3) break;
                    final BrandInfo brand3 = hotBrands.get(2);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand3.getId()), (ImageView) hotView.findViewById(R.id.iv_icon_3), imageOptions);
                    ((TextView) hotView.findViewById(R.id.tv_name_3)).setText(brand3.getName());
                    hotView.findViewById(R.id.ll_brand_3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand3);
                        }
                    });

                    if (hotBrands.size() < 4) break;
                    final BrandInfo brand4 = hotBrands.get(3);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand4.getId()), (ImageView) hotView.findViewById(R.id.iv_icon_4), imageOptions);
                    ((TextView) hotView.findViewById(R.id.tv_name_4)).setText(brand4.getName());
                    hotView.findViewById(R.id.ll_brand_4).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand4);
                        }
                    });

                    if (hotBrands.size() < 5) break;
                    final BrandInfo brand5 = hotBrands.get(4);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand5.getId()), (ImageView) hotView.findViewById(R.id.iv_icon_5), imageOptions);
                    ((TextView) hotView.findViewById(R.id.tv_name_5)).setText(brand5.getName());
                    hotView.findViewById(R.id.ll_brand_5).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand5);
                        }
                    });

                    if (hotBrands.size() < 6) break;
                    final BrandInfo brand6 = hotBrands.get(5);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand6.getId()), (ImageView) hotView.findViewById(R.id.iv_icon_6), imageOptions);
                    ((TextView) hotView.findViewById(R.id.tv_name_6)).setText(brand6.getName());
                    hotView.findViewById(R.id.ll_brand_6).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand6);
                        }
                    });

                    // Slots 7 and 8 follow the same pattern, each needing one more brand than the
                    // slot before.
                    if (hotBrands.size() < 7) break;
                    final BrandInfo brand7 = hotBrands.get(6);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand7.getId()), (ImageView) hotView.findViewById(R.id.iv_icon_7), imageOptions);
                    ((TextView) hotView.findViewById(R.id.tv_name_7)).setText(brand7.getName());
                    hotView.findViewById(R.id.ll_brand_7).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand7);
                        }
                    });

                    if (hotBrands.size() < 8) break;
                    final BrandInfo brand8 = hotBrands.get(7);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand8.getId()), (ImageView) hotView.findViewById(R.id.iv_icon_8), imageOptions);
                    ((TextView) hotView.findViewById(R.id.tv_name_8)).setText(brand8.getName());
                    hotView.findViewById(R.id.ll_brand_8).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.selectBrand(brand8);
                        }
                    });

                    // Reached only when all eight slots were filled.
                    break;
            }
        }
    };

    /**
     * Logo options come from ImageOptionsFactory for the blank drawable; hotHandler reads this
     * field too, and the constructor sets it before any row is bound.
     */
    private ImageOptions imageOptions;

    private static class HotBrandListItem {
        public Object data;
        public int type;

        HotBrandListItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }
    }

    /**
     * Converts dp to pixels with the fragment's screen density; 30 dp at density 3.0 gives 90 px.
     */
    private Float dpToPx(int dp) {
        return dp * fragment.getResources().getDisplayMetrics().density;
    }

    /**
     * The fragment must be attached, because the inflater comes from its activity.
     */
    public HotBrandListAdapter(CarSelectorFragment fragment, List<BrandInfo> brands) {
        this.imageOptions = ImageOptionsFactory.forResource(R.drawable.blank);
        this.fragment = fragment;
        String initial;
        String lastInitial = "";

        // The fixed header and the hot row are always the first two items, so they appear even
        // when brands is empty.
        this.items.add(new HotBrandListItem("热门", TYPE_HEADER));

        // The hot row's data is only an empty placeholder; the grid's content comes from
        // hotBrands, not from this entry.
        this.items.add(new HotBrandListItem("", TYPE_HOT));

        // A letter header is added whenever an initial differs from the previous brand's, so
        // brands should come grouped by initial. With initials A, A, B the items continue as
        // header A(2), brand(3), brand(4), header B(5), brand(6).
        for (BrandInfo brand : brands) {
            initial = brand.getInitial();
            if (!initial.equals(lastInitial)) {
                this.initialPositions.put(initial, this.items.size());
                this.items.add(new HotBrandListItem(initial, TYPE_HEADER));
                lastInitial = initial;
            }
            this.items.add(new HotBrandListItem(brand, TYPE_CONTENT));
        }

        this.inflater = LayoutInflater.from(this.fragment.getActivity());
    }

    private static class HotBrandViewHolder {
        TextView nameView;
        ImageView logoView;
        View divider;
    }

    /**
     * Scans content entries only and returns the first index with that id, or -1; brands in the
     * hot grid are not items, so they are never found here.
     */
    public int getBrandPosition(int brandId) {
        for (int i = 0; i < this.items.size(); i++) {
            HotBrandListItem item = this.items.get(i);
            if (item.type == TYPE_CONTENT) {
                BrandInfo brandInfo = (BrandInfo) item.data;
                if (brandInfo.getId() == brandId) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * An unknown initial falls back to 0, the fixed header at the top.
     */
    public int getInitialPosition(String string) {
        Integer integer = this.initialPositions.get(string);
        return integer == null ? 0 : integer;
    }

    @Override
    public int getCount() {
        if (this.items != null) {
            return this.items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield null rather than throwing.
        if (this.items == null || position < 0 || position >= this.getCount()) {
            return null;
        }
        return this.items.get(position).data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report 0, which equals TYPE_HEADER; getView uses this so the last
        // content row hides its divider.
        if (this.items == null || position < 0 || position >= this.getCount()) {
            return 0;
        }
        return this.items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // The fixed header and the letter headers are disabled, while the hot row stays enabled.
        // Because areAllItemsEnabled returns false, the ListView checks this for each row.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView view;

        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                // ListView recycles views only within the same view type, so a convertView passed
                // in here is a header layout.
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.listview_item_header, null);
                }
                view = (TextView) convertView.findViewById(R.id.categorytitle);
                view.setText((String) this.getItem(position));
                // Fixes the header height at 30 dp in pixels.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this
                        .dpToPx(30).intValue()));
                break;

            case TYPE_CONTENT:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.listview_item_content, null);

                    // The holder is stored in the tag so recycled rows reuse the child lookups.
                    final HotBrandViewHolder holder = new HotBrandViewHolder();

                    holder.nameView = (TextView) convertView.findViewById(R.id.carbrand);
                    holder.logoView = (ImageView) convertView.findViewById(R.id.carimage);
                    holder.divider = convertView.findViewById(com.ralrevel.gdmm.R.id.line);

                    convertView.setTag(holder);
                }

                final HotBrandViewHolder holder = (HotBrandViewHolder) convertView.getTag();

                final BrandInfo brand = (BrandInfo) this.getItem(position);
                holder.nameView.setText(brand.getName());
                final int brandId = brand.getId();
                // Ids of zero or below get a fixed drawable URI instead of a remote logo.
                if (brandId > 0) {
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brandId), holder.logoView, imageOptions);
                } else {
                    ImageUtil.loadWithOptions("drawable://2131230872", holder.logoView, imageOptions);
                }

                // The else branch clears a highlight left over on a recycled row.
                if (this.selectedPosition == position) {
                    convertView.setBackgroundColor(this.fragment.getResources().getColor(R.color.line));
                } else {
                    convertView.setBackgroundResource(0);
                }

                // Hides the divider on the last row before a header, and on the last row of the
                // list.
                if (this.getItemViewType(position + 1) == TYPE_HEADER) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;

            case TYPE_HOT:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.hot_brand, null);
                }

                // A final copy, so the loading thread and the handler message can carry this view.
                final View hotView = convertView;

                // While hotBrands is null, the bind starts a thread that reads the hot brands from
                // CacheHelper and then posts to hotHandler. The grid is filled there, on the
                // Looper of the thread that created the adapter, not on the loading thread. Once
                // hotBrands is held, the message is posted at once without loading again.
                if (hotBrands == null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            hotBrands = CacheHelper.getHotBrands();
                            hotHandler.obtainMessage(0, hotView).sendToTarget();
                        }
                    }).start();
                } else {
                    hotHandler.obtainMessage(0, hotView).sendToTarget();
                }

                break;
        }

        return convertView;
    }

    /**
     * Stores the highlighted index only; the highlight shows when the list is next redrawn or
     * notified.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

}
