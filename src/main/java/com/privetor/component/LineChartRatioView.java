/*
 * Draws a line chart of ratio values, with a percentage above each point, a filled area beneath
 * the line, and ticks and labels along a baseline at four fifths of the view height. setRates
 * copies the items into rates and invalidates. onDraw then draws grid lines and, for a non-empty
 * list, rebuilds points from rates through calcPoint in drawLines; the later draw steps read
 * points, so drawLines must run first. Point heights are scaled between the minimum and maximum
 * values, text sizes scale with the view height against a 200dp reference, and rates is kept
 * across recreation through SavedState.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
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

public class LineChartRatioView extends View {
    /**
     * Reference height in dp: the default height when unconstrained and the divisor in
     * getDefaultScale.
     */
    private final int baseHeight = 200;

    /**
     * One chart entry: a value drawn as a point and a percentage, and the text shown under it on
     * the x axis. Parcel fields are written and read in the same order, value then label.
     */
    public static class ItemInfo implements Parcelable {
        private float value;
        private String label;

        public ItemInfo(float value, String label) {
            super();
            this.value = value;
            this.label = label;
        }

        public float getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public void setValue(float value) {
            this.value = value;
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
            dest.writeFloat(this.value);
            dest.writeString(this.label);
        }

        protected ItemInfo(Parcel in) {
            this.value = in.readFloat();
            this.label = in.readString();
        }

        public static final Parcelable.Creator<ItemInfo> CREATOR = new Parcelable.Creator<ItemInfo>() {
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
     * Pixel size of the x-axis labels, read from the styled attributes in init.
     */
    private int labelTextSize;
    /**
     * Number of horizontal grid lines; it also splits the height into the fifths used by the
     * layout.
     */
    private static final int GRID_LINES = 5;

    /**
     * points caches the pixel positions of rates. It is rebuilt from rates on every draw.
     */
    public List<ItemInfo> rates = new ArrayList<>();

    /**
     * Shared by drawLabels, drawArea, drawPoints and drawXAxis, which read it after drawLines
     * fills it.
     */
    public List<PointF> points = new ArrayList<>();

    private Paint paint;

    private int viewHeight;
    private int viewWidth;

    /**
     * Pixel size of the value labels, recomputed from the view height on each draw.
     */
    public int tipTextSize;

    private Context context;

    public LineChartRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Creates only the anti-aliased paint; it reads no styled attributes, so labelTextSize keeps
     * its default of zero.
     */
    public void initPaint(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Reads the first LineChart attribute as a pixel dimension, falling back to 30px when it is
     * absent, and recycles the TypedArray as the framework requires.
     */
    public void init(Context context, AttributeSet attrs) {
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray tp = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
        labelTextSize = tp.getDimensionPixelSize(0, 30);
        tp.recycle();
    }

    public void updateTipSize() {
        this.tipTextSize = getDefaultTipSize();
    }

    /**
     * Grid lines are drawn even for an empty chart; the early return skips the later steps, which
     * divide by the number of rates or points. Any exception while drawing the series is logged,
     * and the remaining steps of that frame are skipped.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(getResources().getColor(R.color.back));
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1.5f));
        drawGridLines(canvas);
        if (rates.size() == 0)
            return;
        updateTipSize();
        try {
            drawLines(canvas);
            drawLabels(canvas);
            drawArea(canvas);
            drawPoints(canvas);
            drawXAxis(canvas);
        } catch (Exception error) {
            Log.e("LineChartRatioView", error.getMessage());
        }
    }

    /**
     * EXACTLY sizes are used as given; for AT_MOST or UNSPECIFIED the width is the full display
     * width and the height is baseHeight dp. The stored sizes drive every later position
     * calculation.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specHeight = MeasureSpec.getMode(heightMeasureSpec);
        int visibleWidth = MeasureSpec.getSize(widthMeasureSpec);
        int visibleHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specWidth == MeasureSpec.EXACTLY) {
            viewWidth = visibleWidth;
        } else {
            viewWidth = UiUtils.getDisplayMetrics(context).widthPixels;
        }
        if (specHeight == MeasureSpec.EXACTLY) {
            viewHeight = visibleHeight;
        } else {
            viewHeight = UiUtils.dipToPx(context, baseHeight);
        }
        setMeasuredDimension(viewWidth, viewHeight);

    }

    public LineChartRatioView(Context context) {
        super(context);
    }

    public LineChartRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws five lines down from the top at multiples of a fifth of the height; with viewHeight
     * 400 they fall at 0, 80, 160, 240 and 320, the last on the baseline used by drawArea and
     * drawXAxis.
     */
    public void drawGridLines(Canvas canvas) {
        paint.setStrokeWidth(UiUtils.dipToPx(context, 0.8f));
        paint.setColor(getResources().getColor(R.color.line));
        int gap = viewHeight / GRID_LINES;
        for (int i = 0; i < GRID_LINES; i++) {
            canvas.drawLine(0, i * gap, viewWidth, i * gap, paint);
        }
    }

    /**
     * Rebuilds points from rates, then joins each consecutive pair in orange.
     */
    public void drawLines(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.orange));
        points.clear();
        for (int i = 0; i < rates.size(); i++) {
            // PointF compares by x and y, so a position already taken is not added twice.
            PointF point = calcPoint(i, rates.get(i).getValue());
            if (!points.contains(point))
                points.add(point);
        }
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1.5f));
        // Stops at the last point, because it has no following point to join.
        for (int i = 0; i < points.size(); i++) {
            if (i == points.size() - 1)
                return;
            PointF start = points.get(i);
            PointF end = points.get(i + 1);
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
        for (int i = 0; i < rates.size(); i++) {
            PointF pointF = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF rect = new RectF(pointF.x - UiUtils.dipToPx(context, 4), pointF.y - UiUtils.dipToPx(context, 4),
                    pointF.x + UiUtils.dipToPx(context, 4), pointF.y + UiUtils.dipToPx(context, 4));
            canvas.drawArc(rect, 0, 360, true, paint);

            paint.setColor(Color.argb(68, 0xFF, 0x66, 0X00));
            canvas.drawArc(rect, 0, 360, true, paint);

            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            RectF ringRect = new RectF(pointF.x - UiUtils.dipToPx(context, 4), pointF.y - UiUtils.dipToPx(context, 4),
                    pointF.x + UiUtils.dipToPx(context, 4), pointF.y + UiUtils.dipToPx(context, 4));
            canvas.drawArc(ringRect, 0, 360, true, paint);
        }

    }

    /**
     * Traces the line through every point, drops from the last point to the baseline, runs back to
     * the first point's x and rises to close the shape, then fills it in translucent orange.
     */
    public void drawArea(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1.5f));
        paint.setColor(Color.argb(68, 0xFF, 0x66, 0X00));
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            if (i == 0) {
                path.moveTo(pointF.x, pointF.y);
            } else {
                path.lineTo(pointF.x, pointF.y);
            }
            if (i == points.size() - 1) {
                path.lineTo(pointF.x, viewHeight * 4 / 5);
                path.lineTo(points.get(0).x, viewHeight * 4 / 5);
                path.lineTo(points.get(0).x, points.get(0).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Draws points.size() + 1 ticks at multiples of the slot width so that each slot is bounded on
     * both sides, and each label under its slot; the final iteration draws only the right-hand
     * tick. Labels are offset for an assumed width of 34dp times the scale rather than the
     * measured text width.
     */
    public void drawXAxis(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(labelTextSize);
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 0.8f));
        for (int i = 0; i <= points.size(); i++) {
            // Integer slot width; 1000px over 4 points gives 250, with ticks at 0, 250, 500, 750
            // and 1000.
            int width = viewWidth / points.size();
            paint.setColor(getResources().getColor(R.color.line));
            canvas.drawLine(i * width, viewHeight * 4 / 5, i * width, viewHeight * 4 / 5 + UiUtils.dipToPxFloat(context, 10) * getDefaultScale(), paint);
            paint.setColor(getResources().getColor(R.color.chart_bottom_text_color));
            if (i == points.size())
                return;
            float labelStringWidth = UiUtils.dipToPx(context, 34) * getDefaultScale();
            String tipStrig = rates.get(i).getLabel();
            float beginNum = (width - labelStringWidth) / 2.0F;
            canvas.drawText(tipStrig, i * width + beginNum, viewHeight * 4 / 5 + tipTextSize + UiUtils.dipToPx(context, 10) * getDefaultScale(), paint);
        }
    }

    /**
     * y maps the value into a band one fifth of the height tall, shifted down by the label size
     * plus 10dp so the percentage fits above. Example: viewHeight 500 gives height 100; with
     * minimum 0.1, range 0.4 and an offset of 40, value 0.3 yields 100 - 50 + 40 = 90. When all
     * values are equal the range is zero, so every point takes one fixed height and nothing is
     * divided by zero. x is the centre of the point's equal-width slot: 1000px and 4 rates put
     * index 1 at 250 + 125 = 375.
     */
    public PointF calcPoint(int index, float rate) {
        PointF point = new PointF();
        int height = viewHeight * 1 / 5;
        if (getDeviationPrice() == 0) {
            point.y = height - (tipTextSize + UiUtils.dipToPx(context, 10));
        } else {
            point.y = height - (rate - getMinPrice()) * height / getDeviationPrice() + (tipTextSize + UiUtils.dipToPx(context, 10));
        }
        point.x = (viewWidth / rates.size()) * index + viewWidth / (rates.size() * 2);
        return point;
    }

    /**
     * Marks each point with a white disc of 4dp radius, a translucent orange disc over it and an
     * orange ring.
     */
    public void drawPoints(Canvas canvas) {
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1.5f));
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            RectF rect = new RectF(pointF.x - UiUtils.dipToPx(context, 4), pointF.y - UiUtils.dipToPx(context, 4),
                    pointF.x + UiUtils.dipToPx(context, 4), pointF.y + UiUtils.dipToPx(context, 4));
            canvas.drawArc(rect, 0, 360, true, paint);

            paint.setColor(Color.argb(68, 0xFF, 0x66, 0X00));
            canvas.drawArc(rect, 0, 360, true, paint);

            paint.setColor(getResources().getColor(R.color.orange));
            paint.setStyle(Paint.Style.STROKE);
            RectF ringRect = new RectF(pointF.x - UiUtils.dipToPx(context, 4), pointF.y - UiUtils.dipToPx(context, 4),
                    pointF.x + UiUtils.dipToPx(context, 4), pointF.y + UiUtils.dipToPx(context, 4));
            canvas.drawArc(ringRect, 0, 360, true, paint);
        }
    }

    /**
     * Writes each value times 100 with a percent sign, 8dp above its point and shifted left by
     * half of 30dp times the scale; a value of 0.25 is passed as 25.0 to
     * AppUtils.formatIntNoTrailing.
     */
    public void drawLabels(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(tipTextSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(UiUtils.dipToPxFloat(context, 1));
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);
            String label = String.valueOf(rates.get(i).getValue() * 100);
            canvas.drawText(AppUtils.formatIntNoTrailing(Double.valueOf(label)) + "%", point.x - getDefaultTipSizeWidth() / 2, point.y - UiUtils.dipToPx(context, 8),
                    paint);
        }
    }

    /**
     * Value label size: 15dp multiplied by getDefaultScale.
     */
    public int getDefaultTipSize() {
        return (int) (UiUtils.dipToPx(context, 15) * getDefaultScale());
    }

    public int getDefaultButtomHeight() {
        return (int) (UiUtils.dipToPx(context, 10) * getDefaultScale());
    }

    public int getDefaultTipSizeWidth() {
        return (int) (UiUtils.dipToPx(context, 30) * getDefaultScale());
    }

    /**
     * Ratio of the baseline height to the reference height: at density 2, a viewHeight of 400
     * gives 320 / 400 = 0.8, so the 15dp tip size becomes 24px.
     */
    public float getDefaultScale() {
        return (float) (viewHeight * 4 / 5) / UiUtils.dipToPx(context, baseHeight);
    }

    /**
     * Starts from a large value so that the first rate replaces it; ties also replace it, which
     * leaves the same minimum.
     */
    public float getMinPrice() {
        float minPrice = 2147483647;
        for (ItemInfo r : rates) {
            if (r.value <= minPrice) {
                minPrice = r.value;
            }
        }
        return minPrice;
    }

    /**
     * Maximum minus minimum; calcPoint treats zero as a flat series.
     */
    public float getDeviationPrice() {
        float maxPrice = 0f;
        for (ItemInfo r : rates) {
            if (r.value >= maxPrice) {
                maxPrice = r.value;
            }
        }
        return maxPrice - getMinPrice();
    }

    /**
     * Hands states this view did not produce to the parent; otherwise restores the parent part and
     * takes the restored list, from which the next draw rebuilds points.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        rates = savedState.rates;
    }

    /**
     * Wraps the parent state with the current rates so the chart data survives recreation.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, rates);
    }

    public static class SavedState extends BaseSavedState {
        public List<ItemInfo> rates;

        SavedState(Parcelable superState, List<ItemInfo> rates) {
            super(superState);
            this.rates = rates;
        }

        /**
         * Reads the count first, then a value and a label for each item, mirroring writeToParcel.
         */
        private SavedState(Parcel in) {
            super(in);
            int size = in.readInt();
            rates = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                float value = in.readFloat();
                String label = in.readString();
                rates.add(new ItemInfo(value, label));
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            int size = rates.size();
            out.writeInt(size);
            for (int i = 0; i < size; i++) {
                out.writeFloat(rates.get(i).getValue());
                out.writeString(rates.get(i).label);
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

    /**
     * Copies the items into the existing list rather than keeping the caller's list, then
     * schedules a redraw.
     */
    public void setRates(List<ItemInfo> rates) {
        this.rates.clear();
        // points are rebuilt from the new rates on the next draw
        this.points.clear();
        this.rates.addAll(rates);
        invalidate();
    }
}
