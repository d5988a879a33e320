/*
 * Shows brands as a sectioned list in which each run of brands sharing an initial comes after a
 * non-clickable header row showing that initial. The constructor and setBrands flatten the brand
 * list into one items list of header and content entries, and they record each header's index in
 * initialPositions. getInitialPosition and getBrandPosition use that list to turn a letter or a
 * brand id into a list position. getView binds headers as fixed-height titles, and it binds
 * content rows with a name, a logo, a selection highlight and a divider. setSelectedPosition only
 * stores the index, so the highlight appears on the next bind.
 */
package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privetor.activity.R;
import com.privetor.data.BrandInfo;
import com.privetor.util.ImageUtil;
import com.privetor.util.ImageUtil.ImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;

    /**
     * The %s is replaced by the positive brand id to build each logo's image URL; for example, id
     * 123 ends the path in b123.jpg.
     */
    private static final String IMAGE_URL_FORMAT = "http://assets.brandimages.example/theme/images/brand/large/b%s.jpg";

    /**
     * Holds one entry per row, and ListView positions are indexes into this list; header entries
     * hold the initial String and content entries hold a BrandInfo.
     */
    private List<BrandListItem> items = new ArrayList<BrandListItem>();
    /**
     * Maps an initial String to the index of its header entry in items.
     */
    private Map<Object, Integer> initialPositions = new HashMap<Object, Integer>();
    private Fragment fragment;
    /**
     * -1 highlights nothing, since no row has that position.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;

    private static class BrandListItem {
        public Object data;
        public int type;

        BrandListItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }
    }

    private static class BrandViewHolder {
        TextView nameView;
        ImageView logoView;
        View divider;
    }

    /**
     * Logos show the blank drawable while loading and on error, and they are cached in memory and
     * on disk.
     */
    private ImageOptions imageOptions;

    /**
     * Converts dp to pixels with the screen density; 30 dp at density 2.0 gives 60.0, which
     * intValue at the call site truncates to 60 px.
     */
    private Float dpToPx(int dp) {
        return dp * fragment.getResources().getDisplayMetrics().density;
    }

    public BrandListAdapter(Fragment fragment, List<BrandInfo> brands) {
        this.imageOptions = new ImageOptions.ImageOptionsBuilder()
                .setError(R.drawable.blank)
                .setPlaceholder(R.drawable.blank)
                .setMemoryCache(true)
                .setDiskCache(true)
                .build();

        this.fragment = fragment;
        String initial;
        String lastInitial = "";

        // A header is added whenever an initial differs from the previous brand's initial, so
        // brands must arrive grouped by initial. For initials A, A, B the items become header
        // A(0), brand(1), brand(2), header B(3), brand(4), with initialPositions {A=0, B=3}. If an
        // initial recurs after another one, a second header is added and the map keeps the later
        // index.
        for (BrandInfo brand : brands) {
            initial = brand.getInitial();
            if (!initial.equals(lastInitial)) {
                this.initialPositions.put(initial, this.items.size());
                this.items.add(new BrandListItem(initial, TYPE_HEADER));
                lastInitial = initial;
            }
            this.items.add(new BrandListItem(brand, TYPE_CONTENT));
        }

        // The fragment must be attached, because the inflater comes from its activity.
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
    }

    /**
     * Scans content entries only and returns the index of the first brand with that id, or -1 when
     * none matches.
     */
    public int getBrandPosition(int brandId) {
        for (int i = 0; i < this.items.size(); i++) {
            BrandListItem item = this.items.get(i);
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
     * An unknown initial falls back to 0, the first row.
     */
    public int getInitialPosition(String string) {
        Integer integer = this.initialPositions.get(string);
        return integer == null ? 0 : integer;
    }

    /**
     * Rebuilds the rows with the same grouping rule as the constructor, then notifies the list so
     * it redraws.
     */
    public void setBrands(List<BrandInfo> brands) {
        this.items.clear();
        this.initialPositions.clear();

        String initial;
        String lastInitial = "";

        for (BrandInfo brand : brands) {
            initial = brand.getInitial();
            if (!initial.equals(lastInitial)) {
                this.initialPositions.put(initial, this.items.size());
                this.items.add(new BrandListItem(initial, TYPE_HEADER));
                lastInitial = initial;
            }
            this.items.add(new BrandListItem(brand, TYPE_CONTENT));
        }

        this.notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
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
        // Out-of-range positions report 0, which equals TYPE_HEADER; getView relies on this for
        // the last row.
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
        // Header rows are disabled so they cannot be clicked or selected; because
        // areAllItemsEnabled returns false, the ListView checks this for each row.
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
                // ListView hands back only views of the same view type, so a recycled header view
                // already contains the title TextView.
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.listview_item_header, null);
                }
                view = (TextView) convertView.findViewById(R.id.categorytitle);
                view.setText((String) this.getItem(position));
                // Fixes the header height at 30 dp converted to pixels.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.dpToPx(
                        30).intValue()));
                break;

            case TYPE_CONTENT:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.listview_item_content, null);

                    // The holder keeps the child views in the row's tag, so recycled rows skip
                    // findViewById.
                    final BrandViewHolder holder = new BrandViewHolder();

                    holder.nameView = (TextView) convertView.findViewById(R.id.carbrand);
                    holder.logoView = (ImageView) convertView.findViewById(R.id.carimage);
                    holder.divider = convertView.findViewById(com.ralrevel.gdmm.R.id.line);

                    convertView.setTag(holder);
                }

                final BrandViewHolder holder = (BrandViewHolder) convertView.getTag();

                final BrandInfo brand = (BrandInfo) this.getItem(position);
                holder.nameView.setText(brand.getName());
                final int brandId = brand.getId();
                // Ids of zero or below have no remote logo and get a fixed drawable URI instead.
                if (brandId > 0) {
                    ImageUtil.loadWithOptions(String.format(IMAGE_URL_FORMAT, brandId), holder.logoView, imageOptions);
                } else {
                    ImageUtil.loadWithOptions("drawable://2131230872", holder.logoView, imageOptions);
                }

                // A recycled row may carry another row's highlight, so the background is cleared
                // whenever this row is not the selected one.
                if (this.selectedPosition == position) {
                    convertView.setBackgroundColor(this.fragment.getResources().getColor(R.color.line));
                } else {
                    convertView.setBackgroundResource(0);
                }

                // Hides the divider on the last row of each letter group. For the last row
                // overall, position + 1 is out of range and getItemViewType returns 0, which is
                // TYPE_HEADER, so that divider is hidden too.
                if (this.getItemViewType(position + 1) == TYPE_HEADER) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                break;
        }

        return convertView;
    }

}
