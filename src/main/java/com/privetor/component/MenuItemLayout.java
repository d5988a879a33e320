/*
 * Builds a clickable row in code, with the theme's selectable background. A title sits on the
 * left, and a single-line content text on the right ends in an arrow icon. The initial texts come
 * from layout attributes, and the setters change the views afterwards.
 */
package com.privetor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.R;

public class MenuItemLayout extends RelativeLayout {
    /**
     * Current texts. At construction the hint is shown in place of the content when the content is
     * empty.
     */
    String title;
    String content;
    String hint;
    private TextView titleView;
    private TextView contentView;

    public MenuItemLayout(Context context) {
        this(context, null);
    }

    /*获取自定义属性文件的值*/
    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuItemLayout);
        // The indices are positions in the MenuItemLayout styleable array, so reordering its
        // attributes changes which text each line reads.
        title = typedArray.getString(2);
        content = typedArray.getString(0);
        hint = typedArray.getString(1);
        typedArray.recycle();

        TypedValue typedValue = new TypedValue();
        // The theme attribute is resolved to a resource id, and its drawable is then read from
        // that style. It is applied only on API 16 and later, where setBackground exists.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        int[] attribute = new int[]{android.R.attr.selectableItemBackground};
        TypedArray array = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(array.getDrawable(0));
        }

        titleView = new TextView(getContext());
        // The id lets the content view's RIGHT_OF rule refer to the title.
        titleView.setId(R.id.mMenuLayoutId);
        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(CENTER_VERTICAL);
        titleLayoutParams.addRule(ALIGN_PARENT_LEFT);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleLayoutParams.setMargins(com.branerio.library.resource.ResourceUtils.dpToPx(getContext(), 16f), com.branerio.library.resource.ResourceUtils.dpToPx(getContext(), 0f), 0, com.branerio.library.resource.ResourceUtils.dpToPx(getContext(), 0f));
        addView(titleView, titleLayoutParams);

        contentView = new TextView(getContext());
        contentView.setText(TextUtils.isEmpty(content) ? hint : content);
        contentView.setTextSize(14);
        contentView.setTextColor(Color.parseColor("#333333"));



        LayoutParams contentLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        contentLayout.setMargins(com.branerio.library.resource.ResourceUtils.dpToPx(getContext(), 16f), com.branerio.library.resource.ResourceUtils.dpToPx(getContext(), 16f), com.branerio.library.resource.ResourceUtils.dpToPx(getContext(), 16f), com.branerio.library.resource.ResourceUtils.dpToPx(getContext(), 16f));
        contentLayout.addRule(CENTER_VERTICAL);
        contentLayout.addRule(ALIGN_PARENT_RIGHT);
        // Content is pinned to the right edge and kept right of the title, so a long text is cut
        // with an ellipsis instead of covering the title.
        contentLayout.addRule(RIGHT_OF, R.id.mMenuLayoutId);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setSingleLine();
        contentView.setCompoundDrawablePadding(com.branerio.library.resource.ResourceUtils.dpToPx(getContext(), 10f));
        contentView.setGravity(Gravity.END);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.right_arrow);
        // A compound drawable needs bounds before setCompoundDrawables. The intrinsic size keeps
        // the arrow at its natural size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        contentView.setCompoundDrawables(null, null, drawable, null);
        addView(contentView, contentLayout);
    }


    /**
     * Sets the shown text directly, so an empty value shows nothing rather than the hint.
     */
    public void setTextMenuContent(String content) {
        this.content = content;
        contentView.setText(content);
    }

    /**
     * Only stores the hint; the displayed text is not changed.
     */
    public void setTextMenuHint(String hint) {
        this.hint = hint;
    }

    public void setTextMenuTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public MenuItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Every constructor ends here, so the child views exist before any setter can be called.
     */
    public MenuItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
