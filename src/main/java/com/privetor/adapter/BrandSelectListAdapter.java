/*
 * Flattens a brand list into one scrolling list with three kinds of row and binds each kind. The
 * constructor builds entries once: a fixed header and a single hot row at positions 0 and 1, then
 * each brand, preceded by a header whenever its initial changes. Each header's position is
 * recorded in letterPositions. The fragment jumps with findLetterPosition or findBrandPosition,
 * marks a row with setSelectedPosition, and receives taps on hot brands through setSelectedBrand.
 * getView chooses the layout from the entry's type.
 */
package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.caltevio.data.BaseInfo;
import com.privetor.data.BrandInfo;
import com.privetor.fragment.BrandSelectFragment;
import com.privetor.util.ImageUtil;
import com.privetor.util.ImageUtil.ImageOptions;
import com.privetor.util.ImageUtil.ImageOptionsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Brand list laid out as a "热门" header, one row holding the hot brands, then brands under a header
 * for each initial.
 */
public class BrandSelectListAdapter extends BaseAdapter {
    /**
     * %s is replaced with the brand id.
     */
    private static final String IMAGE_URL_FORMAT = "http://assets.autoprice.example/theme/images/brand/large/b%s.jpg";
    /**
     * These values double as view-type ids, so they must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BRAND = 1;
    private static final int TYPE_HOT = 2;
    /**
     * Supplies the activity for inflation and the resources for dp and colours, and receives
     * hot-brand taps.
     */
    private BrandSelectFragment fragment;
    private LayoutInflater inflater;
    private List<ListEntry> entries = new ArrayList<>();    //列表项，从热门与首字母开始排列
    /**
     * Keyed by the initial strings getInitial returned; findLetterPosition looks up with the
     * letter it is given.
     */
    private Map<Object, Integer> letterPositions = new HashMap<>();
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * The same options object is passed to every logo load, in brand rows and in hot slots.
     */
    private ImageOptions placeholder = ImageOptionsFactory.forResource(R.drawable.blank);
    /**
     * May be null or empty; the hot row then binds nothing.
     */
    private List<BrandInfo> hotBrands;

    /**
     * entries is built only here and never changes afterwards, so every position stays valid for
     * the adapter's lifetime. brandList is iterated directly and must not be null; hotBrands may
     * be null.
     */
    public BrandSelectListAdapter(BrandSelectFragment mFragment, List<BrandInfo> brandList, List<BrandInfo> hotBrands) {
        this.fragment = mFragment;
        // 添加热门下面的placeholder
        entries.add(new ListEntry("热门", TYPE_HEADER));
        // The hot row's value is never read; getView draws that row from hotBrands.
        entries.add(new ListEntry("", TYPE_HOT));
        // 将品牌按首字母加入entries
        String lastInitial = "";
        // brandList must already be ordered by initial. A header is added whenever the initial
        // changes from the previous brand, so equal initials that are not adjacent each get their
        // own header. getInitial must not return null.
        for (BrandInfo brandInfo : brandList) {
            String currentInitial = brandInfo.getInitial();
            if (!currentInitial.equals(lastInitial)) {
                // Maps an initial to its header position. The first initial header is always at 2,
                // after the hot header at 0 and the hot row at 1.
                letterPositions.put(currentInitial, entries.size());
                entries.add(new ListEntry(currentInitial, TYPE_HEADER));
                lastInitial = currentInitial;
            }
            // Example: initials A, A, B give 0 header, 1 hot row, 2 header A, 3 brand, 4 brand, 5
            // header B, 6 brand, with A mapped to 2 and B to 5.
            entries.add(new ListEntry(brandInfo, TYPE_BRAND));
        }

        this.hotBrands = hotBrands;

        // Uses the fragment's activity at construction, so the fragment must already be attached;
        // otherwise getActivity returns null.
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    /**
     * Converts dp to pixels with the screen density: 30dp at density 2.0 gives 60px.
     */
    private Float dpToPx(int dp) {
        return (float) dp * fragment.getResources().getDisplayMetrics().density;
    }

    /**
     * 根据brandId来设置位置
     */
    public int findBrandPosition(int brandId) {
        // A linear scan that compares only brand rows, so a brand shown only in the hot row gives
        // -1. If an id appears twice, the first row wins.
        for (int i = 0; i < entries.size(); i++) {
            ListEntry entry = entries.get(i);
            if (entry.type == TYPE_BRAND) {
                if (((BrandInfo) entry.value).getId() == brandId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * An unknown letter gives 0, the top of the list.
     */
    public int findLetterPosition(String mLetter) {
        Integer pos = letterPositions.get(mLetter);
        return pos == null ? 0 : pos;
    }

    /**
     * 设置选中的位置
     *
     * @param pos 选中的位置
     */
    public void setSelectedPosition(int pos) {
        // Only stored; rows pick up the highlight when the list next redraws them, for example
        // after notifyDataSetChanged.
        selectedPosition = pos;
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry's value rather than the entry, so callers get header text, a BrandInfo
        // or "" depending on the row; out-of-range positions give null instead of throwing.
        if (entries == null || position < 0 || position >= getCount())
            return null;
        return entries.get(position).value;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions; they stay stable because entries never changes after
        // construction.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct type values (0, 1, 2), so the list keeps a separate
        // recycle pool for each kind and hands getView only convertViews of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions report TYPE_HEADER, so the lookahead for the last brand row also
        // sees a header.
        if (entries == null || position < 0 || position >= getCount())
            return 0;
        return entries.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                // A recycled header view keeps its TextView; only the text and height are set
                // again.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.listview_item_header,
                            null);
                TextView tv = (TextView) convertView.findViewById(R.id.categorytitle);
                // A header's value is its text, either the hot label or an initial.
                tv.setText((String) getItem(position));
                // The height is forced to 30dp on every bind; at density 2.75, dpToPx(30) is 82.5
                // and intValue truncates it to 82px.
                tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(30).intValue()));
                view = convertView;
                break;
            case TYPE_BRAND:
                BrandHolder holder;
                if (convertView == null) {
                    // A new brand row gets a holder so later binds skip findViewById; the else
                    // branch relies on every brand-typed convertView carrying one.
                    view = inflater.inflate(R.layout.listview_item_content, null);
                    holder = new BrandHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.carbrand);
                    holder.logoView = (ImageView) view.findViewById(R.id.carimage);
                    holder.divider = view.findViewById(com.ralrevel.gdmm.R.id.line);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (BrandHolder) view.getTag();
                }
                // The cast holds because only entries added as TYPE_BRAND reach this branch, and
                // those always carry a BrandInfo.
                BrandInfo brandInfo = (BrandInfo) getItem(position);
                holder.nameView.setText(brandInfo.getName());
                // String.format puts the id in place of %s, so id 12 fills it with 12.
                int brandId = brandInfo.getId();
                // Positive ids load the logo built from the id; zero or negative ids use the local
                // quan_bu drawable.
                if (brandId > 0)
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brandId),
                            holder.logoView, placeholder);
                else
                    ImageUtil.loadWithOptions("drawable://" + R.drawable.quan_bu, holder.logoView, placeholder);

                // Both branches set the background, because a recycled row may still carry the
                // highlight.
                if (selectedPosition == position) {
                    view.setBackgroundColor(fragment.getResources().getColor(R.color.line));
                } else {
                    // Resource 0 removes the background entirely.
                    view.setBackgroundResource(0);
                }

                // The divider is hidden when the next row is a header or the list ends, and shown
                // otherwise.
                if (getItemViewType(position + 1) == TYPE_HEADER) {
                    // Example: with header B at 5, the brand at 4 hides its divider, while the
                    // brand at 3 shows it.
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_HOT:
                // The hot layout has fixed slots 1 to 8, so brands past the eighth are never
                // shown.
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.hot_brand, null);
                view = convertView;
                // Slots past the last hot brand keep their inflated layout. Listeners are set again
                // on every bind, so a recycled row always selects the brands it currently shows.
                if (hotBrands != null && !hotBrands.isEmpty()) {
                    // Hot logos always use the URL built from the id, without the fallback that
                    // brand rows have for non-positive ids.
                    final BrandInfo brand1 = hotBrands.get(0);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand1.getId()),
                            (ImageView) convertView.findViewById(R.id.iv_icon_1),
                            placeholder);
                    ((TextView) convertView.findViewById(R.id.tv_name_1)).setText(brand1.getName());
                    convertView.findViewById(R.id.ll_brand_1).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.setSelectedBrand(brand1);
                        }
                    });
                    // Each size check ends binding with break, which exits the whole switch. view
                    // was already assigned above, so the partly filled hot row is still returned.
                    // With three hot brands, slots 1 to 3 are bound and the check hotBrands.size()
                    // < 4 stops.
                    if (hotBrands.size() < 2) break;
                    final BrandInfo brand2 = hotBrands.get(1);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand2.getId()),
                            (ImageView) convertView.findViewById(R.id.iv_icon_2),
                            placeholder);
                    ((TextView) convertView.findViewById(R.id.tv_name_2)).setText(brand2.getName());
                    convertView.findViewById(R.id.ll_brand_2).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.setSelectedBrand(brand2);
                        }
                    });
                    if (hotBrands.size() < 3) break;
                    final BrandInfo brand3 = hotBrands.get(2);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand3.getId()),
                            (ImageView) convertView.findViewById(R.id.iv_icon_3),
                            placeholder);
                    ((TextView) convertView.findViewById(R.id.tv_name_3)).setText(brand3.getName());
                    convertView.findViewById(R.id.ll_brand_3).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.setSelectedBrand(brand3);
                        }
                    });
                    if (hotBrands.size() < 4) break;
                    final BrandInfo brand4 = hotBrands.get(3);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand4.getId()),
                            (ImageView) convertView.findViewById(R.id.iv_icon_4),
                            placeholder);
                    ((TextView) convertView.findViewById(R.id.tv_name_4)).setText(brand4.getName());
                    convertView.findViewById(R.id.ll_brand_4).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.setSelectedBrand(brand4);
                        }
                    });
                    if (hotBrands.size() < 5) break;
                    final BrandInfo brand5 = hotBrands.get(4);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand5.getId()),
                            (ImageView) convertView.findViewById(R.id.iv_icon_5),
                            placeholder);
                    ((TextView) convertView.findViewById(R.id.tv_name_5)).setText(brand5.getName());
                    convertView.findViewById(R.id.ll_brand_5).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.setSelectedBrand(brand5);
                        }
                    });
                    if (hotBrands.size() < 6) break;
                    final BrandInfo brand6 = hotBrands.get(5);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand6.getId()),
                            (ImageView) convertView.findViewById(R.id.iv_icon_6),
                            placeholder);
                    ((TextView) convertView.findViewById(R.id.tv_name_6)).setText(brand6.getName());
                    convertView.findViewById(R.id.ll_brand_6).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.setSelectedBrand(brand6);
                        }
                    });
                    if (hotBrands.size() < 7) break;
                    final BrandInfo brand7 = hotBrands.get(6);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand7.getId()),
                            (ImageView) convertView.findViewById(R.id.iv_icon_7),
                            placeholder);
                    ((TextView) convertView.findViewById(R.id.tv_name_7)).setText(brand7.getName());
                    convertView.findViewById(R.id.ll_brand_7).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.setSelectedBrand(brand7);
                        }
                    });
                    if (hotBrands.size() < 8) break;
                    final BrandInfo brand8 = hotBrands.get(7);
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brand8.getId()),
                            (ImageView) convertView.findViewById(R.id.iv_icon_8),
                            placeholder);
                    ((TextView) convertView.findViewById(R.id.tv_name_8)).setText(brand8.getName());
                    convertView.findViewById(R.id.ll_brand_8).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.setSelectedBrand(brand8);
                        }
                    });
                }
                // Reached when all eight slots were bound, or when hotBrands is null or empty.
                view = convertView;
                break;
        }
        return view;
    }

    /**
     * Headers cannot be clicked. areAllItemsEnabled returns false so the list asks isEnabled for
     * each row.
     */
    @Override
    public boolean isEnabled(int position) {
        // Out-of-range positions also count as headers and report disabled.
        return !(getItemViewType(position) == TYPE_HEADER);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The views of one brand row, found once at inflation and kept as the row's tag.
     */
    private static class BrandHolder {
        TextView nameView;
        ImageView logoView;
        View divider;
    }

    /**
     * value is a header's text, a BrandInfo for brand rows, or "" for the hot row.
     */
    private static class ListEntry {
        /**
         * One of TYPE_HEADER, TYPE_BRAND or TYPE_HOT, fixed when the constructor builds entries.
         */
        int type;
        Object value;

        ListEntry(Object value, int type) {
            this.value = value;
            this.type = type;
        }
    }
}
