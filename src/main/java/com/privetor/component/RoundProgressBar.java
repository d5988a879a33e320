/*
 * Draws a circular progress indicator: a full ring, then an arc starting at angle 0 whose sweep is
 * progress/max of 360 degrees, and optionally the integer percent in the middle. The style field
 * picks an outlined arc or a filled wedge. Colors, sizes, max, text visibility and style come from
 * the RoundProgressBar styleable, with defaults. setProgress clamps its value and posts a redraw;
 * the other setters only store values.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.privetor.activity.R;

/** 圆形进度条 */
public class RoundProgressBar extends View {
    private Paint paint;
    private int circleColor; // 圆环的颜色
	private int progressColor;// 圆环进度的颜色
	private int textColor;// 中间进度百分比的字符串的颜色
	private float textSize;// 中间进度百分比的字符串的字体大小
	private float roundWidth;// 圆环的宽度
	private int max;// 最大进度
	private int progress;
	private boolean showText;//是否显示中间的进度
	private int style;//进度的风格，实心或者空心
	
	public static final int STYLE_STROKE=0;
	public static final int STYLE_FILL=1;
	private RectF oval;
	
	public RoundProgressBar(Context context){
		this(context,null);
	}
	
	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	public RoundProgressBar(Context context, AttributeSet attrs,
			int defStyleAttr){
		super(context,attrs,defStyleAttr);//这里不能使用this
		paint= new Paint();
		// The attribute indexes below follow the order of the RoundProgressBar styleable array;
		// the default text size is 15dp and the default ring width is 5dp.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		int defaultColor=getResources().getColor(R.color.orange);
		float defaultSize=15*context.getResources().getDisplayMetrics().density;
		float defaultRoundSize=5*context.getResources().getDisplayMetrics().density;
		//获取自定义属性和默认值
		circleColor = mTypedArray.getColor(1, Color.LTGRAY);
		progressColor = mTypedArray.getColor(2, defaultColor);
		textColor = mTypedArray.getColor(5, defaultColor);
		textSize = mTypedArray.getDimension(7, defaultSize);
		roundWidth = mTypedArray.getDimension(3, defaultRoundSize);
		max = mTypedArray.getInteger(0, 100);
		showText=mTypedArray.getBoolean(6, true);
		style=mTypedArray.getInt(4, 0);
		mTypedArray.recycle();//TypedArray 是一个数组容器的的东西。像一个ArrayList等容器一样，TypedArray 也有一个回收再利用的方法recycle()，注意要T在使用完后调用。
		
	}
	
	
	/**
	 * Built once from the width at first draw and then reused. The stroke is inset by half its
	 * width so it stays inside the view. Example: width 100 and roundWidth 10 give an oval
	 * spanning 5..95.
	 */
	private synchronized RectF getOval(){
		if(oval==null){
			int center=getWidth()/2;//获取圆心的x坐标
			int border=(int) (center-roundWidth/2);
			oval= new RectF(center-border, center-border, center+border, center+border);
		}
		return oval;
	}

	public int getCricleColor() {
		return circleColor;
	}

	public int getCricleProgressColor() {
		return progressColor;
	}
	public synchronized int getMax() {
		return max;
	}
	public synchronized int getProgress() {
		return progress;
	}

	public float getRoundWidth() {
		return roundWidth;
	}
	public int getTextColor() {
		return textColor;
	}
	public float getTextSize() {
		return textSize;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The half width is used for both x and y, so the ring sits in the top square of the view.
		int centre = getWidth() / 2; // 获取圆心的x坐标
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径

		paint.setColor(circleColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(progressColor); // 设置进度的颜色
		RectF oval = getOval();

		switch (style) {
		case STYLE_FILL:
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0)
				canvas.drawArc(oval, 0, progress * 360.0F / max, true, paint); // 根据进度画圆弧
			break;

		case STYLE_STROKE:
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, 0, progress * 360.0F / max, false, paint); // 根据进度画圆弧
			break;

		default:
			break;
		}
		

		
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT);

		// The percent is truncated: progress 2 of 3 shows 66%.
		int percent=(int)(((float)progress/(float)max)*100);  //中间的进度百分比
		float textWidth = paint.measureText(percent+"%");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
		
		if (showText) {
			// Shifting the baseline down by half the text size roughly centres the label
			// vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比
		} 
	}
	
	
	public void setCricleColor(int cricleColor) {
		this.circleColor = cricleColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.progressColor = cricleProgressColor;
	}
	public synchronized void setMax(int max) {
		if(max < 0){
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * Negative values throw, and values above max are clamped to max; postInvalidate lets this be
	 * called off the UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if(progress < 0){
			throw new IllegalArgumentException("progress not less than 0");
		}
		if(progress > max){
			progress = max;
		}
		if(progress <= max){
			this.progress = progress;
			postInvalidate();
		}
		
	}


	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}



}
