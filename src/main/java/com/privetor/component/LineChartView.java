/*
 * Draws a line chart of labelled values. onMeasure fixes viewWidth and viewHeight, and onDraw
 * turns each ItemInfo value into a screen point before drawing grid lines, connecting lines, value
 * labels, a filled area, dots and bottom labels, in that order. The top four fifths of the height
 * hold the plot, and the bottom fifth holds tick marks and labels whose sizes scale with
 * getDefaultScale. All draw steps share one Paint, so each step sets its own color, style and
 * stroke before it draws. setPrices replaces the data and requests a redraw, and ItemInfo and
 * SavedState carry values and labels through a Parcel.
 */
package com.privetor.component;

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

import com.privetor.activity.R;
import com.privetor.util.AppUtils;
import com.privetor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends View {

    private Context context;
    private Paint paint;
    public List<PointF> points;
    private int viewWidth, viewHeight;
    public List<ItemInfo> items;
    /**
     * Number of horizontal grid lines. With a height of 400 they fall at 0, 80, 160, 240 and 320,
     * and the last one lies on the plot baseline.
     */
    private final static int GRID_LINE_COUNT = 5;
    /**
     * Fallback height in dp that onMeasure uses when the height spec is not exact.
     */
    private final int defaultHeight = 200;
    /**
     * Value label text size in px, recomputed from getDefaultScale before every draw. computePoint
     * also uses it to leave room above the highest point.
     */
    public int tipSize;
    /**
     * Bottom label text size in px, read from the layout attribute with a default of 30.
     */
    private int textSize;
    /**
     * When true, untagged whole values are labelled without a decimal part.
     */
    private boolean showIntegerLabels;

    public void setShowIntegerLabels(boolean showIntegerLabels) {
        this.showIntegerLabels = showIntegerLabels;
    }

    /**
     * 绘制背景横线
     */
    public void drawGridLines(Canvas canvas) {
        // The spacing uses integer division, so with a height not divisible by five the lowest
        // line sits a little above 4/5 of the height. For example, a height of 403 gives a spacing
        // of 80, so the last line is at 320 rather than 322.
        paint.setStrokeWidth(UiUtils.dipToPx(context, 0.8f));
        paint.setColor(getResources().getColor(R.color.line));
        int offset = viewHeight / GRID_LINE_COUNT;
        for (int i = 0; i < GRID_LINE_COUNT; i++) {
            canvas.drawLine(0, offset * i, viewWidth, offset * i, paint);
        }
    }

    /**
     * 填充曲线下面的区域
     */
    public void drawFillArea(Canvas canvas) {
        // The path follows the points in order. At the last point it drops to the baseline at 4/5
        // of the height, runs back to the first x and closes at the first point, so the shaded
        // polygon lies between the line and the baseline.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1.5f));
        // Orange at alpha 68 of 255, so anything drawn earlier shows through the fill.
        paint.setColor(Color.argb(68, 255, 102, 0));
        Path rect = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            if (i == 0) {
                rect.moveTo(point.x, point.y);
            } else {
                rect.lineTo(point.x, point.y);
            }
            if (i == points.size() - 1) {//最后一个点
                rect.lineTo(point.x, viewHeight * 4 / 5);
                rect.lineTo(points.get(0).x, viewHeight * 4 / 5);
                rect.lineTo(points.get(0).x, points.get(0).y);
            }
        }
        canvas.drawPath(rect, paint);
    }

    /**
     * Length of the bottom tick marks: 10dp scaled by getDefaultScale, the same length
     * drawBottomLabels uses.
     */
    public int getDefaultButtomHeight() {
        return (int) (getDefaultScale() * UiUtils.dipToPx(context, 10));
    }

    public void drawBottomLabels(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 0.8f));
        Rect rect = new Rect();
        // The loop runs one step past the last point, so n points give n+1 tick marks at the
        // section edges. The final pass draws only the right-edge tick and returns before it reads
        // items.
        for (int i = 0; i <= points.size(); i++) {
            // For example, a width of 600 with 3 points gives sections of 200 and ticks at 0, 200,
            // 400 and 600.
            int sectionWidth = viewWidth / points.size();
            paint.setColor(getResources().getColor(R.color.line));
            canvas.drawLine(sectionWidth * i, viewHeight * 4 / 5, sectionWidth * i, viewHeight * 4 / 5 + getDefaultScale() * UiUtils.dipToPxFloat(context, 10), paint);
            if (i == points.size()) {
                return;
            }
            ItemInfo item = items.get(i);
            String text = item.getLabel();
            // The text bounds give the label width, which centers the label in its section. Label
            // 1 with a width of 40 starts at 200 + 100 - 20 = 280.
            paint.getTextBounds(text, 0, text.length(), rect);
            if (AppUtils.isNotEmpty(text)) {
                paint.setColor(getResources().getColor(R.color.chart_bottom_text_color));
                // The text baseline sits below the plot baseline by tipSize plus the scaled 10dp.
                canvas.drawText(text, sectionWidth * i + sectionWidth / 2 -
                                rect.width() / 2,
                        viewHeight * 4 / 5 +
                                tipSize + UiUtils.dipToPx(context, 10) * getDefaultScale(), paint);
            }
        }
    }

    /**
     * Must run before the other draw steps, because it fills points, which they iterate and index
     * in step with items. points is rebuilt on every draw, so it follows the current size;
     * setPrices empties the cache.
     */
    public void drawLinesAndDots(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.orange));
        points.clear();
        for (int i = 0; i < this.items.size(); i++) {
            PointF point = computePoint(i, this.items.get(i).getValue());
            // PointF equality compares coordinates, so a point equal to one already added is not
            // stored a second time.
            if (!points.contains(point)) {
                points.add(point);
            }
        }
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1.5f));
        // Each segment joins a point to the next one, so n points give n-1 segments.
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1) {//最后一个点
                return;
            }
            PointF cur = points.get(i);
            PointF next = points.get(i + 1);
            canvas.drawLine(cur.x, cur.y, next.x, next.y, paint);
        }
        for (int i = 0; i < items.size(); i++) {
            PointF point = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF pointRect = new RectF(point.x - UiUtils.dipToPx(context, 4), point.y - UiUtils.dipToPx(context, 4), point.x + UiUtils.dipToPx(context, 4), point.y + UiUtils.dipToPx(context, 4));
            canvas.drawArc(pointRect, 0, 360, true, paint);
            paint.setColor(Color.argb(68, 255, 102, 0));
            canvas.drawArc(pointRect, 0, 360, true, paint);
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(point.x - UiUtils.dipToPx(context, 4), point.y - UiUtils.dipToPx(context, 4), point.x + UiUtils.dipToPx(context, 4), point.y + UiUtils.dipToPx(context, 4)), 0, 360, true, paint);
        }

    }

    /**
     * 绘制曲线的点
     */
    public void drawDots(Canvas canvas) {
        // Each dot is a white disc of radius 4dp with an orange outline. It is drawn after the
        // fill, so the fill does not tint it.
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1.5f));
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(new RectF(point.x - UiUtils.dipToPx(context, 4), point.y -
                            UiUtils.dipToPx(context, 4), point.x + UiUtils.dipToPx(context, 4), point.y +
                            UiUtils.dipToPx(context, 4)), 0,
                    360, true, paint);
            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(point.x - UiUtils.dipToPx(context, 4), point.y -
                            UiUtils.dipToPx(context, 4), point.x + UiUtils.dipToPx(context, 4), point.y +
                            UiUtils.dipToPx(context, 4)), 0,
                    360, true, paint);
        }
    }

    public void drawValueLabels(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(tipSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1f));
        Rect rect = new Rect();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            ItemInfo itemInfo = items.get(i);
            float priceValue = itemInfo.getValue();
            // Items tagged sellCarTime show the value with one decimal and a percent sign, placed
            // left of the point and 8dp above it. String.format uses the default locale for the
            // decimal separator.
            if (AppUtils.isNotEmpty(itemInfo.getTag()) && itemInfo.getTag().equals("sellCarTime")) {
                canvas.drawText(String.format("%.1f", itemInfo.getValue()) + "%", point.x -
                        getDefaultTipSizeWidth() - UiUtils.dipToPx(context, 4), point.y -
                        UiUtils.dipToPx(context, 8), paint);
            }
            // Untagged items get a label centered over their point, and items with any other tag
            // get no label.
            if (!AppUtils.isNotEmpty(itemInfo.getTag())) {
                // A value such as 12.0 prints as 12 here, while 12.5 falls through to
                // formatDecimalString.
                if (showIntegerLabels && priceValue == (int) priceValue) {
                    String string = String.valueOf((int) priceValue);
                    paint.getTextBounds(string, 0, string.length(), rect);
                    canvas.drawText(string, point.x - rect.width() / 2, point.y -
                            UiUtils.dipToPx(context, 8), paint);
                    continue;
                }
                String string = AppUtils.formatDecimalString(String.valueOf(priceValue));
                paint.getTextBounds(string, 0, string.length(), rect);
                canvas.drawText(string, point.x - rect.width() / 2, point.y -
                        UiUtils.dipToPx(context, 8), paint);
            }
        }
    }

    public LineChartView(Context context) {
        super(context, null);
        items = new ArrayList<>();
        points = new ArrayList<>();
        initAttributes(context, null);
    }


    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Both constructors create the lists before initAttributes, so setPrices and onDraw can use
     * them straight away.
     */
    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<>();
        points = new ArrayList<>();
        initAttributes(context, attrs);
    }

    /**
     * Ratio of the plot height to 200dp. A view of the default 200dp height gives
     * (200dp*4/5)/200dp = 0.8, so text and ticks shrink or grow with the view height. The result
     * is 0 until onMeasure sets viewHeight.
     */
    public float getDefaultScale() {
        return (float) (viewHeight * 4 / 5) / UiUtils.dipToPx(context, 200);
    }

    /**
     * Value label size is 15dp times the scale. At density 2 and the default height this gives
     * (int)(0.8*30) = 24 px.
     */
    public int getDefaultTipSize() {
        return (int) (getDefaultScale() * UiUtils.dipToPx(context, 15));
    }

    /**
     * Horizontal gap that pushes sellCarTime labels to the left of their point. It uses the same
     * formula as getDefaultTipSize.
     */
    public int getDefaultTipSizeWidth() {
        return (int) (getDefaultScale() * UiUtils.dipToPx(context, 15));
    }

    /**
     * Spread between the largest and smallest value. It rescans items on every call, and the
     * running maximum starts at 0.
     */
    public float getDeviationPrice() {
        float max = 0;
        for (ItemInfo i : items) {
            if (i.value >= max) {
                max = i.value;
            }
        }
        return max - getMinPrice();
    }

    /**
     * Returns the smallest value. With no items it returns Integer.MAX_VALUE as a float.
     */
    public float getMinPrice() {
        float min = Integer.MAX_VALUE;
        for (ItemInfo i : items) {
            if (i.value <= min) {
                min = i.value;
            }
        }
        return min;
    }

    public PointF computePoint(int sectionIndex, float value) {
        PointF point = new PointF();
        // Values map into one fifth of the height: the smallest lands at h/5 + tipSize + 10dp and
        // the largest at tipSize + 10dp. With h=400, tipSize 24 and 10dp = 20 px, the minimum
        // gives y=124 and the maximum gives y=44.
        int sectionHeight = viewHeight * 1 / 5;
        if (getDeviationPrice() == 0) {
            // When all values are equal the spread is 0, so every point goes to one fixed height
            // instead of dividing by zero.
            point.y = sectionHeight - tipSize;
        } else {
            point.y = sectionHeight - (value - getMinPrice()) * sectionHeight / getDeviationPrice() + (tipSize + UiUtils.dipToPx(context, 10));
        }
        // x is the centre of section i. A width of 600 with 3 items gives 200*i + 100, that is
        // 100, 300 and 500, all from integer division.
        point.x = viewWidth / items.size() * sectionIndex + viewWidth / (items.size() * 2);
        return point;
    }

    /**
     * Stores the context for dp conversions and creates the shared anti-aliased paint. textSize is
     * read from index 0 of the LineChart styleable, and the TypedArray is recycled after that
     * read.
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
        textSize = typedArray.getDimensionPixelSize(0, 30);
        typedArray.recycle();
    }

    public void updateTipSize() {
        tipSize = getDefaultTipSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.back));
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1.5f));
        // Grid lines are drawn even with no data, so an empty chart still shows its background.
        drawGridLines(canvas);
        if (items.size() == 0) {
            return;
        }
        // tipSize must be set before the points are computed, because computePoint and the label
        // offsets read it.
        updateTipSize();
        // An exception in any step stops the remaining steps for this frame and is only logged, so
        // the chart can appear partly drawn.
        try {
            drawLinesAndDots(canvas);
            drawValueLabels(canvas);
            // The translucent fill is drawn after the line and the value labels, so it lies over
            // them. The dots come next, so they stay on top.
            drawFillArea(canvas);
            drawDots(canvas);
            drawBottomLabels(canvas);
        } catch (Exception e) {
            Log.e("LineChartView", e.getMessage());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only an EXACTLY spec is used as given. AT_MOST and UNSPECIFIED fall back to the full
        // display width and to defaultHeight dp, and these sizes feed all the draw math.
        if (widthMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSize;
        } else {
            viewWidth = UiUtils.getDisplayMetrics(context).widthPixels;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSize;
        } else {
            viewHeight = UiUtils.dipToPx(context, defaultHeight);
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * One chart entry: a value, its bottom label, and an optional tag that selects how the value
     * label is drawn.
     */
    public static class ItemInfo implements Parcelable {
        private float value;
        private String tag = null;
        private String label;

        public ItemInfo(float value, String label) {
            this.value = value;
            this.label = label;
        }

        public float getValue() {
            return value;
        }

        public String getTag() {
            return tag;
        }

        public String getLabel() {
            return label;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only value and label are written, and the Parcel constructor reads them back in that
            // same order. tag is not carried, so a restored item is drawn as untagged.
            dest.writeFloat(this.value);
            dest.writeString(this.label);
        }

        public ItemInfo(float value, String label, String tag) {
            this.value = value;
            this.label = label;
            this.tag = tag;
        }


        protected ItemInfo(Parcel in) {
            this.value = in.readFloat();
            this.label = in.readString();
        }

        public static final Parcelable.Creator<ItemInfo> CREATOR = new Parcelable
                .Creator<ItemInfo>() {
            @Override
            public ItemInfo createFromParcel(Parcel source) {
                return new ItemInfo(source);
            }

            @Override
            public ItemInfo[] newArray(int size) {
                return new ItemInfo[size];
            }
        };
    }


    /**
     * 设置数据并立即重绘
     */
    public void setPrices(List<ItemInfo> items) {
        // Copies the given entries into the view's own list, so later changes to the caller's list
        // do not affect the chart. Clearing points makes the next draw rebuild them.
        this.items.clear();
        this.items.addAll(items);
        this.points.clear();
        invalidate();
    }


    /**
     * Holds the chart entries alongside the superclass state so both can be saved through a
     * Parcel.
     */
    public static class SavedState extends BaseSavedState {
        public List<ItemInfo> items;

        SavedState(Parcelable superState, List<ItemInfo> items) {
            super(superState);
            this.items = items;
        }


        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Writes the count first, then a value and a label for each item. The reading
            // constructor depends on exactly this order, and tags are dropped.
            int size = items.size();
            dest.writeInt(size);
            for (int i = 0; i < size; i++) {
                dest.writeFloat(items.get(i).getValue());
                dest.writeString(items.get(i).label);
            }

        }

        private SavedState(Parcel in) {
            super(in);
            int size = in.readInt();
            items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                float value = in.readFloat();
                String label = in.readString();
                items.add(new ItemInfo(value, label));
            }
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
