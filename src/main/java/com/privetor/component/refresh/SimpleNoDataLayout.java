/*
 * Supplies the default empty-data view: a horizontally centered column with a 125 dp image above a
 * grey 16 sp caption, itself centered in the parent. It starts with a built-in caption and the
 * message_default image, and the setters swap those two; each setter returns this for chaining.
 */
package com.privetor.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.refresh.interfaces.NoDataLayout;
import com.privetor.util.UiUtils;

public class SimpleNoDataLayout extends NoDataLayout {
    public SimpleNoDataLayout(Context context) {
        this(context,null);
    }

    public SimpleNoDataLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SimpleNoDataLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the superclass constructor, so the image and text views exist before any
        // setter can be called on the finished object.
        initView(context);
    }

    ImageView imageView;
    TextView textView;
    @Override
    public NoDataLayout setEmptySubText(String subText) {
        return this;
    }


    @Override
    public NoDataLayout setEmptyImage(int res) {
        // The resource id must name a drawable; getDrawable throws otherwise.
        imageView.setImageDrawable(getResources().getDrawable(res));
        return this;
    }

    @Override
    public NoDataLayout setEmptyText(String text) {
        textView.setText(text);
        return this;
    }

    public void initView(Context context) {
        imageView=new ImageView(context);
        textView=new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTextColor(0xff999999);
        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(UiUtils.dipToPx(context,125),UiUtils.dipToPx(context,125)));
        LinearLayout.LayoutParams p= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(0, UiUtils.dipToPx(context,20),0,0);
        linearLayout.addView(textView, p);
        LayoutParams params= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        // The RelativeLayout centering rule places the block in the middle of the full-size
        // overlay.
        addView(linearLayout,params);
        textView.setText("暂无数据");
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.message_default));
    }
}
