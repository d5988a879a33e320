/*
 * Draws a price line chart on a canvas: horizontal grid lines, a line through one point per item,
 * a value label above each point, a translucent fill under the line, round markers, and a label
 * with tick marks under each item. setPrices replaces the items and clears the cached points, and
 * onSizeChanged clears them too, so positions are recomputed on the next draw for the current data
 * and size. onDraw needs drawLineChart to run first, because it fills points and each later step
 * reads points by index alongside items. Values sit in the upper part of the view, the fill and
 * bottom ticks start at four fifths of the height, and text sizes scale with the height.
 */
package com.caltevio.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.caltevio.activity.R;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图
 */

public class LineChartView extends View {

    /**
     * Number of grid lines; with a height of 500 px they fall at y = 0, 100, 200, 300 and 400, the
     * last matching the four-fifths baseline used by the fill and bottom labels.
     */
    private static final int gridLineCount = 5;
    /**
     * Height in dp used when the parent does not fix the height, and the reference height for
     * getDefaultScale.
     */
    private final int defaultHeight = 200;
    public List<ItemInfo> items = new ArrayList<>();
    /**
     * Screen positions of the items in the same order, filled lazily by drawLineChart and emptied
     * whenever the data or the size changes.
     */
    public List<PointF> points = new ArrayList<>();
    /**
     * Value label text size in pixels, refreshed from getDefaultTipSize at the start of each
     * non-empty draw; computePoint also uses it, so point positions depend on it.
     */
    public int tipSize;
    private Context context;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;

    /**
     * When true, whole values are labelled without decimals; set through setIntegerLabels.
     */
    private boolean integerLabels;
    /**
     * Bottom label text size in pixels, read once in init.
     */
    private int textSize;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Copies the entries into items, so later adding or removing in the caller's list does not
     * reach the chart until setPrices is called again; clearing points forces them to be rebuilt
     * from the new data on the next draw.
     */
    public void setPrices(List<ItemInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        points.clear();
        invalidate();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(Context context, AttributeSet attrs) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);

        // Reads the attribute at index 1 of the LineChart styleable as the bottom label size, 30
        // px when absent; recycle must come after the read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
        textSize = a.getDimensionPixelSize(1, 30);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);


        // Only an exact spec is honoured; for AT_MOST or UNSPECIFIED the view takes the full
        // screen width and a 200 dp height, whatever limit the parent passed.
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = w;
        } else {
            viewWidth = ViewUtils.getScreenMetrics(context).widthPixels;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = h;
        } else {
            viewHeight = ViewUtils.dpToPx(context, defaultHeight);
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached points are pixel positions for the old size, so they are dropped and recomputed
        // by the next drawLineChart.
        points.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.back));
        paint.setStrokeWidth(ViewUtils.spToPx(context, 1.5f));

        // The grid is drawn even with no items, so an empty chart still shows its lines.
        drawGrid(canvas);

        if (items.size() == 0) {
            return;
        }

        // tipSize must be updated before drawLineChart, since computePoint uses it to place
        // points.
        updateTipSize();

        // Steps run in this order so that points exist before the labels, fill and markers read
        // them, and so the markers are drawn over the line and fill; an exception in any step
        // skips the remaining steps and is only logged.
        try {
            drawLineChart(canvas);
            drawPriceLabels(canvas);
            drawAreaFill(canvas);
            drawPointMarkers(canvas);
            drawXLabels(canvas);
        } catch (Exception e) {
            Log.e("LineChartView", e.getMessage());
        }

    }

    public void updateTipSize() {
        tipSize = getDefaultTipSize();
    }

    /**
     * 画背景表格
     *
     * @param canvas 画布
     */
    public void drawGrid(Canvas canvas) {
        paint.setStrokeWidth(ViewUtils.dpToPx(context, 0.8f));
        paint.setColor(getResources().getColor(R.color.line));
        int gap = viewHeight / gridLineCount;

        for (int i = 0; i < gridLineCount; i++) {
            int startY = i * gap;
            canvas.drawLine(0, startY, viewWidth, startY, paint);
        }

    }

    /**
     * 绘制曲线点标记
     *
     * @param canvas 画布
     */
    public void drawPointMarkers(Canvas canvas) {
        // Each marker is a white filled disc of 4 dp radius with an orange ring drawn over it, so
        // it covers the line and fill beneath.
        paint.setStrokeWidth(ViewUtils.spToPx(context, 1.5f));

        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(new RectF(p.x - ViewUtils.dpToPx(context, 4), p.y - ViewUtils.dpToPx(context, 4),
                    p.x + ViewUtils.dpToPx(context, 4), p.y + ViewUtils.dpToPx(context, 4)), 0, 360, true, paint);
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(p.x - ViewUtils.dpToPx(context, 4), p.y - ViewUtils.dpToPx(context, 4),
                    p.x + ViewUtils.dpToPx(context, 4), p.y + ViewUtils.dpToPx(context, 4)), 0, 360, true, paint);

        }
    }

    public void drawLineChart(Canvas canvas) {

        paint.setColor(getResources().getColor(R.color.orange));

        // A point equal to one already cached is not added again, so repeated draws with unchanged
        // data, size and tipSize keep one point per item.
        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = items.get(i);
            float price = item.getPrice();
            PointF nextPoint = computePoint(i, price);
            if (!points.contains(nextPoint)) {
                points.add(nextPoint);
            }
        }

        paint.setStrokeWidth(ViewUtils.spToPx(context, 1.5f));
        // Joins each point to the next with a straight segment; a single point gives no segment.
        for (int i = 0; i < points.size(); i++) {

            if (i == points.size() - 1) {
                return;
            }

            PointF prevPoint = points.get(i);
            PointF nextPoint = points.get(i + 1);
            canvas.drawLine(prevPoint.x, prevPoint.y, nextPoint.x, nextPoint.y, paint);
        }


        for (int i = 0; i < items.size(); i++) {
            PointF p = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(p.x - ViewUtils.dpToPx(context, 4), p.y - ViewUtils.dpToPx(context, 4),
                    p.x + ViewUtils.dpToPx(context, 4), p.y + ViewUtils.dpToPx(context, 4));
            canvas.drawArc(rectF, 0, 360, true, paint);
            paint.setColor(Color.argb(68, 255, 102, 0));
            canvas.drawArc(rectF, 0, 360, true, paint);
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(p.x - ViewUtils.dpToPx(context, 4), p.y - ViewUtils.dpToPx(context, 4),
                    p.x + ViewUtils.dpToPx(context, 4), p.y + ViewUtils.dpToPx(context, 4)), 0, 360, true, paint);
        }


    }

    public void drawPriceLabels(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(tipSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(ViewUtils.spToPx(context, 1.0f));
        Rect textRect = new Rect();
        // Points and items are walked together by index; each label's baseline sits 8 dp above its
        // point.
        for (int i = 0; i < points.size(); i++) {

            PointF point = points.get(i);
            ItemInfo itemInfo = items.get(i);
            float price = itemInfo.getPrice();

            // Items typed sellCarTime get the formatted value with a percent sign, shifted left of
            // the point by the default tip width plus 4 dp.
            if (StringUtils.isNotEmpty(itemInfo.getType()) && itemInfo.getType().equals("sellCarTime")) {
                canvas.drawText(StringUtils.formatPrice(String.valueOf(price)) + "%"
                        , point.x - getDefaultTipSizeWidth() - ViewUtils.dpToPx(context, 4), point.y - ViewUtils.dpToPx(context, 8), paint);
            }

            // Items with no type get the value centred over the point; items with any other type
            // get no value label.
            if (!StringUtils.isNotEmpty(itemInfo.getType())) {
                // With integer labels on, a whole value such as 12.0 prints as 12; any other
                // value, such as 12.5, goes through formatPrice.
                if (integerLabels && price == (int) price) {
                    String text = String.valueOf((int) price);
                    paint.getTextBounds(text, 0, text.length(), textRect);
                    canvas.drawText(text, point.x - textRect.width() / 2, point.y - ViewUtils.dpToPx(context, 8), paint);
                } else {
                    String text = StringUtils.formatPrice(String.valueOf(price));
                    paint.getTextBounds(text, 0, text.length(), textRect);
                    canvas.drawText(text, point.x - textRect.width() / 2, point.y - ViewUtils.dpToPx(context, 8), paint);
                }
            }
        }

    }

    public void setIntegerLabels(boolean integerLabels) {
        this.integerLabels = integerLabels;
    }

    public void drawAreaFill(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(ViewUtils.spToPx(context, 1.5f));
        // Alpha 68 of 255 gives a translucent orange fill.
        paint.setColor(Color.argb(68, 255, 102, 0));
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // The first point starts the path; each later point extends the top edge of the
            // filled region.
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }

            // After the last point the outline drops to the baseline at four fifths of the height,
            // runs back under the first point and closes at it; with points at x 135 and 405 and a
            // 500 px height, the bottom edge runs along y = 400 from 405 back to 135.
            if (i == points.size() - 1) {
                path.lineTo(p.x, viewHeight * 4 / 5);
                path.lineTo(points.get(0).x, viewHeight * 4 / 5);
                path.lineTo(points.get(0).x, points.get(0).y);
            }

        }
        canvas.drawPath(path, paint);

    }

    public void drawXLabels(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(ViewUtils.spToPx(context, 0.8f));

        // Runs one step past the last point so that size plus one ticks are drawn, one at each
        // slot edge; with a width of 1080 and 4 points the slot is 270 px and ticks sit at 0, 270,
        // 540, 810 and 1080.
        for (int i = 0; i <= points.size(); i++) {

            int x = viewWidth / points.size();
            paint.setColor(getResources().getColor(R.color.line));
            canvas.drawLine(x * i, viewHeight * 4 / 5, x * i, viewHeight * 4 / 5 + ViewUtils.spToPx(context, 10) * getDefaultScale(), paint);


            // The extra step only draws the closing tick at the right edge, as there is no item
            // left to label.
            if (i == points.size()) {
                break;
            }

            // sellCarTime labels use the text1 colour and are centred as if 40 dp wide at the
            // current scale; labels of untyped items use the bottom text colour and a 52 dp width;
            // other types get only the tick. Baselines sit tipSize plus the scaled 10 dp below the
            // four-fifths line.
            if (StringUtils.isNotEmpty(items.get(i).getType()) && items.get(i).getType().equals("sellCarTime")) {
                paint.setColor(getResources().getColor(R.color.text1));
                canvas.drawText(items.get(i).getLabel(), x * i + (x - getDefaultScale() * ViewUtils.dpToPx(context, 40)) / 2, viewHeight * 4 / 5 + tipSize + ViewUtils.dpToPx(context, 10) * getDefaultScale(), paint);
            }

            if (!StringUtils.isNotEmpty(items.get(i).getType())) {
                paint.setColor(getResources().getColor(R.color.chart_bottom_text_color));
                canvas.drawText(items.get(i).getLabel(), x * i + (x - getDefaultScale() * ViewUtils.dpToPx(context, 52)) / 2, viewHeight * 4 / 5 + tipSize + ViewUtils.dpToPx(context, 10) * getDefaultScale(), paint);
            }
        }

    }

    /**
     * The largest price, counted from 0 so it is never below 0, minus the smallest; prices 10, 15
     * and 30 give 20.
     */
    public float getDeviationPrice() {

        float maxPrice = 0;
        for (ItemInfo item : items) {
            maxPrice = item.price >= maxPrice ? item.price : maxPrice;
        }

        return maxPrice - getMinPrice();

    }

    /**
     * Starts from Integer.MAX_VALUE, which an empty list returns unchanged.
     */
    public float getMinPrice() {

        float minPrice = Integer.MAX_VALUE;
        for (ItemInfo item : items) {
            minPrice = item.price <= minPrice ? item.price : minPrice;
        }

        return minPrice;
    }


    /**
     * Values use the top fifth of the height as their range. With a 500 px height, end is 100 and,
     * taking tipSize plus 10 dp as 40 px, the lowest value gives y = (100 - 0 + 40) * 2 = 280 and
     * the highest y = (100 - 100 + 40) * 2 = 80, so higher values sit higher. When all values are
     * equal the line is flat at end minus the same 40 px, here y = 60.
     */
    public PointF computePoint(int index, float realPrice) {

        PointF point = new PointF();
        int end = viewHeight * 1 / 5;

        if (getDeviationPrice() == 0) {
            point.y = end - (tipSize + ViewUtils.dpToPx(context, 10));
        } else {
            float priceHeight = end * (realPrice - getMinPrice()) / getDeviationPrice();
            point.y = (end - priceHeight + (tipSize + ViewUtils.dpToPx(context, 10))) * 2;
        }

        // x is the centre of the item's slot in integer pixels: with a width of 1080 and 4 items,
        // 270 * index + 135 gives 135, 405, 675 and 945.
        point.x = viewWidth / items.size() * index + viewWidth / (items.size() * 2);

        return point;

    }

    /**
     * 15 dp scaled by getDefaultScale, so a view at the default 200 dp height gets text of about
     * 12 dp.
     */
    public int getDefaultTipSize() {
        return (int) (getDefaultScale() * ViewUtils.dpToPx(context, 15));
    }

    public int getDefaultTipSizeWidth() {
        return (int) (getDefaultScale() * ViewUtils.dpToPx(context, 15));
    }

    public int getDefaultButtomHeight() {
        return (int) (getDefaultScale() * ViewUtils.dpToPx(context, 10));
    }

    /**
     * Ratio of the baseline height, four fifths of the view, to the default 200 dp; a 200 dp tall
     * view gives about 0.8.
     */
    public float getDefaultScale() {
        return (float) (viewHeight * 4 / 5) / ViewUtils.dpToPx(context, defaultHeight);
    }

    /**
     * Parcelable entry with a value, a label and an optional type that drawPriceLabels and
     * drawXLabels compare with sellCarTime; a null or empty type selects the plain style.
     */
    public static class ItemInfo implements Parcelable {

        public static final Parcelable.Creator<ItemInfo> CREATOR = new Parcelable.Creator<ItemInfo>() {
            public ItemInfo createFromParcel(Parcel in) {
                return new ItemInfo(in);
            }

            public ItemInfo[] newArray(int size) {
                return new ItemInfo[size];
            }
        };

        private float price;
        private String label;
        private String type = null;

        public ItemInfo(float price, String label) {
            this.price = price;
            this.label = label;
        }

        public ItemInfo(float price, String label, String type) {
            this.price = price;
            this.label = label;
            this.type = type;
        }

        /**
         * Reads fields in the order writeToParcel writes them; type is not in the parcel, so an
         * item read back has type null.
         */
        protected ItemInfo(Parcel in) {
            price = in.readFloat();
            label = in.readString();
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(price);
            dest.writeString(label);
        }
    }

    /**
     * View state holding the items; entries are written as a count followed by value and label
     * pairs, and the Parcel constructor must read them in that same order.
     */
    public static class SavedState extends BaseSavedState {
        public List<ItemInfo> items;

        SavedState(Parcelable superState, List<ItemInfo> items) {
            super(superState);
            this.items = items;
        }

        /**
         * Rebuilds each item with the two-argument constructor, so restored items have no type.
         */
        private SavedState(Parcel in) {
            super(in);
            int size = in.readInt();
            items = new ArrayList<>();
            for (int i = 0; i < size; i++) {

                float price = in.readFloat();
                String label = in.readString();
                items.add(new ItemInfo(price, label));
            }

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            int size = items.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                out.writeFloat(items.get(i).getPrice());
                out.writeString(items.get(i).label);
            }

        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
