/*
 * Lays out children left to right and wraps them into rows, like words in a paragraph. onMeasure
 * measures each child with no limits and computes its bounds in index order. It keeps the running
 * row position in fields, and it stores each result in childBounds under the child view. onLayout
 * only applies those stored bounds, so it depends on the last measure pass. The measured height is
 * the lowest bottom reached in any row.
 */
package com.caltevio.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.caltevio.util.ViewUtils;

import java.util.Hashtable;

public class ChannelLinearLayout extends ViewGroup {

    /**
     * Running position of the child being placed; onMeasure resets the top and bottom, and each
     * layoutChild call moves them on.
     */
    int curLeft = 0;
    int curRight = 0;
    int curTop = 0;
    int curBottom = 0;
    // 当前行中最低的底部位置
    private int rowBottom = 0;

    /**
     * Gaps in dp, turned into pixels through ViewUtils.dp2px wherever they are used.
     */
    private int marginWidth = 8;
    private int marginHeight = 8;

    // hashTable用于保存childView的参数
    Hashtable<View, ChildBounds> childBounds = new Hashtable<View, ChildBounds>();

    public ChannelLinearLayout(Context context) {
        super(context);
    }

    public ChannelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * onLayout函数根据Measure确定的childView的参数布置childView的位置，
     * 由于存放child参数的hashTable是measure中创建的，
     * 根据getChildAt(i)返回的子结点逐个布置每个子结点
     * 参数:l 是相对于此子节点的父母
     * 参数:t 是相对于此子节点的父母
     * 参数:r 是相对于此子节点的父母
     * 参数:b 是相对于此子节点的父母
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ChildBounds cb;// 每个子视图的属性
        View child;
        int cCount = getChildCount(); // 子视图的数目
        for (int i = 0; i < cCount; i++) {
            child = getChildAt(i);
            cb = childBounds.get(child);
            // A child added after the last measure has no entry, so it is logged and left where it
            // was.
            if (cb != null) {
                // 布置每个子视图的位置，也就是相对于父ViewGroup的位置
                child.layout(cb.left, cb.top, cb.right, cb.bottom);
            } else
                Log.i("MyLayout", "error");
        }
    }

    public int getMarginHeight() {
        return marginHeight;
    }

    public void setMarginHeight(int marginHeight) {
        this.marginHeight = marginHeight;
    }

    public int getMarginWidth() {
        return marginWidth;
    }

    public void setMarginWidth(int marginWidth) {
        this.marginWidth = marginWidth;
    }

    /**
     * 根据传入的childIndex获得左侧点的位置
     */
    private int computeLeft(int childIndex) {
        // Reads the previous child's stored right edge, so children must be placed in index order,
        // as onMeasure does. With a previous right of 100 and a gap of 16 px, the result is 116.
        if(childIndex > 0) {
            return childBounds.get(getChildAt(childIndex-1)).right + ViewUtils.dp2px(getContext(), this.marginWidth);
        } else {
            return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hSize = MeasureSpec.getSize(widthMeasureSpec);// 得到此ViewGroup预期的宽度
        int maxWidth = hSize;// 当前可以布置的最大宽度
        curTop = 0;
        curBottom = 0;
        rowBottom = 0;

        int cCount = this.getChildCount();// 得到此ViewGroup含有子视图的数目
        View child;
        for (int index = 0; index < cCount; index++) {
            child = this.getChildAt(index);
            // 计算测量子元素大小,参数0，0说明不考虑padding和margin
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            ChildBounds childBound = layoutChild(index, childWidth, childHeight, maxWidth);
            // 保存每个子视图的大小位置
            // 保存每个子元素布局后的结果
            childBounds.put(child, childBound);
        }

        // The height ends at the lowest child bottom; with no children it is 0.
        setMeasuredDimension(hSize, rowBottom);

    }

    /**
     *  初始化每个子View的布局
     */
    private ChildBounds layoutChild(int childIndex, int childWidth, int childHeight, int maxWidth) {
        ChildBounds childBound = new ChildBounds();
        // 计算左侧的位置
        curLeft = computeLeft(childIndex);
        curRight = curLeft + childWidth;
        // 如果计算后的最大宽度大于父容器的宽度，将另起一行进行展示（控件跟在了后面）
        if (curRight > maxWidth) {
            curLeft = 0;
            curRight = childWidth;
            // 换行：top移到上一行的底部加上行间距
            curTop = rowBottom + ViewUtils.dp2px(getContext(), this.marginHeight);
        }
        curBottom = curTop + childHeight;
        // Children in one row can differ in height, so the next row starts below the tallest one.
        rowBottom = Math.max(rowBottom, curBottom);
        childBound.left = curLeft;
        childBound.top = curTop;
        childBound.right = curRight;
        childBound.bottom = curBottom;
        return childBound;
    }

    /**
     * 每个子View的大小及其位置
     */
    private static class ChildBounds {
        int left, top, right, bottom;
    }


}
