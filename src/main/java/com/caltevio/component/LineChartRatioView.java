/*
 * Draws a line chart of ItemInfo values as percentages over five horizontal grid lines, with one
 * column per item and a label under each column. onMeasure fixes viewWidth and viewHeight. onDraw
 * uses these to draw the grid, then stops if there is no data. Otherwise it sets tipSize, then c()
 * rebuilds the shared points list. The later steps d(), e(), b() and f() all read that list, so
 * c() must run first. Coordinates and text sizes scale with getDefaultScale(), which compares the
 * chart area to a 200dp reference. The data list survives configuration changes through
 * SavedState, which parcels each item's price and label.
 */
package com.caltevio.component;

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

import com.caltevio.activity.R;
import com.caltevio.util.StringUtils;
import com.caltevio.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class LineChartRatioView  extends View{

	/**
	 * Five lines spaced viewHeight/5 apart; the bottom of the data area is the fifth division, at
	 * viewHeight*4/5.
	 */
	private static final int GRID_COUNT = 5;// 网格线数
	private final int defaultHeight = 200;// 默认数据项目高度
	private Context context;
	private int viewWidth;// 控件宽度
	private int viewHeight;// 控件高度
	private Paint paint;


	/**
	 * Holds the chart values; each price is multiplied by 100 when drawn as a percentage label.
	 */
	public List<ItemInfo> rates = new ArrayList<ItemInfo>();// 数据项目数组

	private int textSize;// 横坐标文本大小
	/**
	 * Rebuilt from rates in c() on every draw, one point per distinct coordinate.
	 */
	public List<PointF> points = new ArrayList<PointF>(); // 存储坐标点
	/**
	 * Set in a() on each draw from the current height, so it is only valid during onDraw.
	 */
	public int tipSize;

	public LineChartRatioView(Context context){
		super(context);
	}

	public LineChartRatioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public LineChartRatioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Copies the items into the list the view owns and clears the old points, then asks for a
	 * redraw, which rebuilds points.
	 */
	public void setRates(List<ItemInfo> items){
		rates.clear();
		rates.addAll(items);
		points.clear();
		invalidate();
	}

	public void init(Context context){
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
	}

	public void initAttributes(Context context, AttributeSet attrs) {
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LineChart);
		// Reads index 1 of the LineChart styleable as a pixel size, with a default of 30px.
		textSize = a.getDimensionPixelSize(1, 30);// 获取横坐标文本大小
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);// 根据手机屏幕宽度设置控件宽高
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// An exact size from the parent is used as given; otherwise the width is the full screen
		// width and the height is 200dp.
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			viewWidth = widthSpecSize;
		} else {
			viewWidth = ViewUtils
					.getScreenMetrics(context).widthPixels;
		}

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			viewHeight = heightSpecSize;
		} else {
			viewHeight = ViewUtils.dp2px(context,
					defaultHeight);
		}

		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(getResources().getColor(R.color.back));// 颜色
		paint.setStrokeWidth(ViewUtils.dp2pxFloat(context,
				1.5f));// 轮廓宽度

		// The grid is drawn before the empty check, so an empty chart still shows its grid lines.
		a(canvas);

		if(rates.size() == 0)
			return;

		// Must run before c(), because point positions and label offsets depend on tipSize.
		a();

		try {
			c(canvas);// 画出数据点相连直线

			d(canvas);// 在数据点上标出百分比

			// The shaded area is drawn before b() draws the dots, so the dots appear on top of it.
			e(canvas);
			b(canvas);

			f(canvas); // 画出横坐标上文本
		} catch (Exception e) {
			// Any drawing failure is logged and ends the current frame; the grid drawn so far
			// remains visible.
			Log.e("LineChartRatioView", e.getMessage());
		}

	}

	/**
	 * 赋值
	 */
	public void a(){
		// Scales a 15dp size by getDefaultScale(); at the 200dp default height the scale is 0.8,
		// giving 12dp.
		tipSize = getDefaultTipSize();
	}

	/**
	 * 画出网格线
	 * @param canvas
	 */
	public void a(Canvas canvas){
		paint.setStrokeWidth(ViewUtils.dp2px(context,
				0.8f));
		paint.setColor(getResources().getColor(R.color.line));
		for (int i = 0; i < GRID_COUNT; i++) {// 根据网格数量画出网格线
			// With viewHeight 500 the lines fall at y = 0, 100, 200, 300 and 400, so none is drawn
			// at the bottom edge.
			int hightInterval = viewHeight / GRID_COUNT;
			int colWidth = viewWidth / 1;
			canvas.drawLine(0, i * hightInterval, colWidth * 1, i
					* hightInterval, paint);
		}
	}

	/**
	 * 在数据点画圆点
	 * @param canvas
	 */
	public void b(Canvas canvas){

		paint.setStrokeWidth(ViewUtils.dp2pxFloat(context, 1.5f));

		for (int i = 0; i < points.size(); i++) {// 数据点画线

			PointF point = points.get(i);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			RectF r2 = new RectF();
			r2.left = point.x - ViewUtils.dp2px(context, 4);
			r2.top = point.y - ViewUtils.dp2px(context, 4);
			r2.right = point.x +ViewUtils.dp2px(context, 4);
			r2.bottom = point.y + ViewUtils.dp2px(context, 4);
			canvas.drawArc(r2, 0, 360, true, paint);//画圆点

			paint.setColor(Color.argb(68, 255, 102, 0));
			canvas.drawArc(r2, 0, 360, true, paint);//画圆点

			paint.setColor(getResources().getColor(R.color.orange));
			paint.setStyle(Paint.Style.STROKE);
			RectF r1 = new RectF();
			r1.left = point.x - ViewUtils.dp2px(context, 4);
			r1.top = point.y - ViewUtils.dp2px(context, 4);
			r1.right = point.x +ViewUtils.dp2px(context, 4);
			r1.bottom = point.y + ViewUtils.dp2px(context, 4);
			canvas.drawArc(r1, 0, 360, true, paint);//画圆点

		}
	}

	/**
	 * 画出数据点相连直线
	 * @param canvas
	 */
	public void c(Canvas canvas){
		PointF point;
		// 计算数据点
		paint.setColor(getResources().getColor(R.color.orange));
		// points is rebuilt on every draw, so it follows the current size.
		points.clear();
		// A point is skipped if points already holds an equal one, so two items with identical
		// coordinates give a single point.
		for (int i = 0; i < rates.size(); i++) {
			point = a(i,
					rates.get(i).getPrice());
			if (!points.contains(point)) {
				points.add(point);// 存储数据点
			}
		}

		paint.setStrokeWidth(ViewUtils.dp2pxFloat(context, 1.5f));
		// Connects each point to the next one, in list order.
		for (int i = 0; i < points.size(); i++) {// 数据点画线
			if(i==points.size()-1){
				return;
			}else{
				PointF point1 = points.get(i);
				PointF point2 = points.get(i+1);
				canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
			}
		}

		for (int i = 0; i < rates.size(); i++) {// 数据点画线

			point = points.get(i);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			RectF r2 = new RectF();
			r2.left = point.x - ViewUtils.dp2px(context, 4);
			r2.top = point.y - ViewUtils.dp2px(context, 4);
			r2.right = point.x +ViewUtils.dp2px(context, 4);
			r2.bottom = point.y + ViewUtils.dp2px(context, 4);
			canvas.drawArc(r2, 0, 360, true, paint);//画圆点

			paint.setColor(Color.argb(68, 255, 102, 0));
			canvas.drawArc(r2, 0, 360, true, paint);//画圆点

			paint.setColor(getResources().getColor(R.color.orange));
			paint.setStyle(Paint.Style.STROKE);
			RectF r1 = new RectF();
			r1.left = point.x - ViewUtils.dp2px(context, 4);
			r1.top = point.y - ViewUtils.dp2px(context, 4);
			r1.right = point.x +ViewUtils.dp2px(context, 4);
			r1.bottom = point.y + ViewUtils.dp2px(context, 4);
			canvas.drawArc(r1, 0, 360, true, paint);//画圆点

		}
	}

	/**
	 * 在数据点上标出百分比
	 * @param canvas
	 */
	public void d(Canvas canvas){
		paint.setColor(Color.BLACK);
		paint.setTextSize(tipSize);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(ViewUtils.dp2pxFloat(context, 1));
		PointF point;
		for (int i = 0; i < points.size(); i++) {
			point = points.get(i);
			// The price is scaled to a percentage, for example 0.125 becomes 12.5 before
			// formatting. The text starts half of a 30dp scaled width to the left of the point and
			// sits 8dp above it.
			canvas.drawText(StringUtils.formatDouble(Double.valueOf(String.valueOf(rates
					.get(i).getPrice()*100)))+"%",
					point.x - getDefaultTipSizeWidth()/2, point.y
							- ViewUtils.dp2px(context, 8), paint);
		}
	}

	/**
	 * 画折线阴影部分
	 * @param canvas
	 */
	public void e(Canvas canvas){
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(ViewUtils.dp2pxFloat(context, 1.5f));
		paint.setColor(Color.argb(68, 255, 102, 0));
		PointF point;

		//创建Path对象paths
		Path paths = new Path();
		// The path follows the data points, then drops to the baseline at viewHeight*4/5, runs
		// back to the first point's x, and closes at the first point, filling the area under the
		// line.
		for (int i = 0; i < points.size(); i++){
			//初始位置 x,y
			point = points.get(i);
			if (i == 0) {
				paths.moveTo(point.x, point.y);
			} else {
				paths.lineTo(point.x, point.y);
			}

			if(i==points.size()-1){
				// 四边形的坐标
				paths.lineTo(point.x, this.viewHeight*4/5);
				paths.lineTo(points.get(0).x, this.viewHeight*4/5);
				paths.lineTo(points.get(0).x, points.get(0).y);
			}
		}
		//绘制实心四边形
		canvas.drawPath(paths, paint);
	}

	/**
	 * 画出横坐标上文本
	 * @param canvas
	 */
	public void f(Canvas canvas){
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize);

		paint.setStrokeWidth(ViewUtils.dp2pxFloat(context, 0.8f));
		// Uses <= so that n columns get n+1 tick marks, one at each column edge including the
		// right end.
		for (int i = 0; i <= points.size(); i++) {
			// Each column is viewWidth/n wide in integer division, matching the x spacing used in
			// a(int, float).
			int columnWidth = viewWidth / points.size();// 网格间距

			paint.setColor(getResources().getColor(R.color.line));//画线
			canvas.drawLine(columnWidth * i, this.viewHeight*4/5, columnWidth
					* i, this.viewHeight*4/5+getDefaultScale()*ViewUtils.dp2pxFloat(context, 10), paint);

			paint.setColor(getResources().getColor(R.color.chart_bottom_text_color));
			// The loop leaves after the last tick, because there is no label past the final
			// column.
			if (i == points.size())
				break;
			String rateLabel = rates.get(i)
					.getLabel();
			// The label is placed as if it were 34dp wide after scaling, centered in its column,
			// and set tipSize plus 10dp (scaled) below the baseline.
			canvas.drawText(rateLabel, columnWidth * i+(columnWidth-getDefaultScale()*ViewUtils.dp2px(context, 34))/2, this.viewHeight*4/5+tipSize + ViewUtils.dp2px(context, 10)*getDefaultScale(),
					paint);// 画出文本
		}
	}

	/**
	 * 获取偏差值，最高值与最低值只差
	 * @return
	 */
	public float getDeviationPrice(){
		// The running maximum starts at 0, and getMinPrice() is subtracted from it to give the
		// vertical range.
		float maxx = 0f;
		//获取最大值
		for (ItemInfo itemInfo : rates) {
			maxx = itemInfo.price >= maxx ? itemInfo.price : maxx;
		}
		return maxx-getMinPrice();
	}

	/**
	 * 获取最小值
	 * @return
	 */
	public float getMinPrice(){
		// Starts at the largest int value, so an empty list returns that value.
		float minn = 2147483647f;
		//获取最小值
		for (ItemInfo itemInfo : rates) {
			minn = itemInfo.price <= minn ? itemInfo.price : minn;
		}
		return minn;
	}

	/**
	 * 获取坐标点
	 * 
	 * @param position
	 * @return
	 */
	public PointF a(int position, float mPrice) {
		PointF p = new PointF();
		// Plots values in the top fifth of the view. The highest value sits at y = tipSize+10dp
		// and the lowest one fifth of the height lower.
		int tempHight = viewHeight * 1 / 5;// 网络线间距
		// When all values are equal, the range is 0; this case avoids dividing by it and puts
		// every point on one row.
		if(getDeviationPrice()==0){
			p.y = tempHight - ( tipSize + ViewUtils.dp2px(context, 10));
		}else{
			// With viewHeight 500, tipSize 30 and 10dp = 20px: the minimum maps to 100 + 50 = 150,
			// and the maximum to 0 + 50 = 50.
			p.y = tempHight-(tempHight)*(mPrice - getMinPrice())/getDeviationPrice()+ ( tipSize + ViewUtils.dp2px(context, 10));
		}
		// With width 600 and 3 items: 200*position + 100, giving 100, 300 and 500, the center of
		// each column.
		p.x = viewWidth / rates.size() * position+viewWidth / (rates.size() * 2);
		return p;
	}

	public int getDefaultTipSize() {
		return (int) (ViewUtils.dp2px(context, 15) * getDefaultScale());
	}

	public int getDefaultTipSizeWidth() {
		return (int) (ViewUtils.dp2px(context, 30) * getDefaultScale());
	}

	public int getDefaultButtomHeight() {
		return (int) (ViewUtils.dp2px(context, 10) * getDefaultScale());
	}

	/**
	 * 获取显示比例
	 * @return
	 */
	public float getDefaultScale() {
		// The chart area (the top four fifths of the view) divided by 200dp; a view exactly 200dp
		// tall gives 0.8.
		return (float) (viewHeight*4/5) / ViewUtils.dp2px(context,
				defaultHeight);
	}

	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Stores the current list reference; its items are written out in writeToParcel.
		SavedState ss = new SavedState(superState, this.rates);
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if(!(state instanceof SavedState)){
			super.onRestoreInstanceState(state);
		}else{		
			SavedState ss = (SavedState)state;  
			super.onRestoreInstanceState(ss.getSuperState());
			// Replaces the list with the restored items; the points are rebuilt from it on the
			// next draw.
			this.rates = ss.items;  
		}
	}

	public static class SavedState extends BaseSavedState {
		public List<ItemInfo> items;
		@Override
		public int describeContents() {
			return 0;
		}

		SavedState(Parcelable superState, List<ItemInfo> itms) {
			super(superState);
			items = itms;
		}

		private SavedState(Parcel in) {			
			super(in);
			// Reads the count, then a float and a string per item. This must match the order used
			// in writeToParcel.
			int length = in.readInt();
			items = new ArrayList<ItemInfo>();
			for (int i = 0; i < length; i++) {
				ItemInfo item = new ItemInfo(in.readFloat(), in.readString());
				items.add(item);
			}
		}

		public final static Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

			@Override
			public SavedState[] newArray(int size) {
				return newSavedStateArray(size);
			}

			@Override
			public SavedState createFromParcel(Parcel in) {
				return createSavedState(in);
			}

			public SavedState createSavedState(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newSavedStateArray(int size) {
				return new SavedState[size];
			}
		};

		/**
		 * Writes the parent state, then the item count, then each item's price and label in
		 * sequence.
		 */
		public void writeToParcel(Parcel out, int flags) {			
			super.writeToParcel(out, flags);			
			int length = items.size();
			out.writeInt(length);
			for (int i = 0; i < length; i++) {
				out.writeFloat(items.get(i).getPrice());
				out.writeString(items.get(i).label);
			}
		}
	}

	public static class ItemInfo implements Parcelable{
		private float price; // 数据项目价格
		private String label; // 数据项目名称

		public ItemInfo(float price, String label) {
			this.price = price;
			this.label = label;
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
			// The price is written before the label; the Parcel constructor reads them back in the
			// same order.
			dest.writeFloat(price);
			dest.writeString(label);
		}

		protected ItemInfo(Parcel in) {
			this.price = in.readFloat();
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
}
