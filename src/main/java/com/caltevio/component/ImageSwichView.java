/*
 * Shows a swipeable row of images from a list of URLs, with a small "current/total" page counter
 * pinned to the bottom-right corner. Calling setList builds one ImageView per URL, stores the
 * URLs, and installs a new BannerPagerAdapter. The adapter reads the outer class's urls list to
 * load each page's image. A page-change listener keeps the counter text in step with the pager.
 * Taps on an image are passed to the OnItemClickListener registered through setItemClick, if there
 * is one, along with the image's index.
 */
package com.caltevio.component;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevio.activity.R;
import com.caltevio.util.ImageLoader;
import com.caltevio.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 带数字分页提示符的ViewPager控件
 */
public class ImageSwichView extends RelativeLayout {

	/**
	 * Added as the first child and sized to fill the layout, so the counter added after it is
	 * drawn on top.
	 */
	ViewPager viewPager;
	TextView pageNumber;
	BannerPagerAdapter adapter;
	/**
	 * Holds the URLs in page order; the index matches imageViews and is used by both the adapter
	 * and the counter text.
	 */
	List<String> urls = new ArrayList<String>();
	Context context;
	/**
	 * Holds the ImageViews built before any page is shown; the adapter adds and removes these same
	 * instances rather than creating new ones.
	 */
	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * May be null; the click handler checks for null before calling it.
	 */
	OnItemClickListener itemClickListener;
	
	public ImageSwichView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageSwichView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	void init(Context context){
		this.context = context;
		viewPager = new ViewPager(context);
		// A fixed id lets the framework save and restore the pager's state for this view.
		viewPager.setId(R.id.ImageSwichView_viewpagerID);
		this.addView(viewPager, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		pageNumber = new TextView(context);
		// Bottom-right alignment with 16dp right and bottom margins places the counter over the
		// pager's lower corner.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, 0,
				ViewUtils.dp2px(context, 16), ViewUtils.dp2px(context, 16));
		pageNumber.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		pageNumber.setPadding(ViewUtils.dp2px(context, 10), ViewUtils.dp2px(context, 5),
				ViewUtils.dp2px(context, 10), ViewUtils.dp2px(context, 5));
		pageNumber.setTextColor(getResources().getColor(R.color.white));
		pageNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		pageNumber.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_num_back));
		addView(pageNumber, lp);
		
		//监听viewpager的改变，动态修改当前页
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Positions start at 0, so selecting position 2 of 5 URLs shows "3/5".
				pageNumber.setText(""+(position+1) + "/"+urls.size());
			}
		});
	}
	/**
	 * Adds to the existing lists rather than replacing them, so calling this twice with 3 URLs
	 * each gives 6 pages.
	 */
	public void setList(String[] imagesUrl){
		for(int i=0;i<imagesUrl.length;i++){
			urls.add(imagesUrl[i]);
			
			// A final copy of i is captured so each listener reports its own index.
			final int position = i;
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(itemClickListener != null){
						itemClickListener.onItemClick(position);
					}
				}
			});
		}
		adapter = new BannerPagerAdapter(context,imageViews);
		viewPager.setAdapter(adapter);
		// onPageSelected does not fire for the first page shown, so the counter is set here; 3
		// URLs gives "1/3".
		pageNumber.setText(""+ 1+"/" + urls.size());
		// Without this check, an empty array would leave "1/0"; it is replaced with "0/0".
		if(urls.size() == 0){
			pageNumber.setText(""+ "0/" + "0");
		}
	}
	
	/**
	 * 图片点击事件接口
	 */
	public interface OnItemClickListener{
		public void onItemClick(int index);
	}
	
	/**
	 * 设置图片点击事件接口
	 * @param itemClickListener
	 */
	public void setItemClick(OnItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	/**
	 * Serves the prebuilt ImageViews as pages and starts each image load only when a page is
	 * created.
	 */
	public class BannerPagerAdapter extends PagerAdapter {
		
		/**
		 * Shown in each ImageView until its remote image has loaded.
		 */
		ImageLoader.DisplayOptions placeholderOptions =  //未加载图片填充
				ImageLoader.DisplayOptionsBuilder.placeholder(R.drawable.home_banner_default);

		private ArrayList<ImageView> views = null;
		private Context context;
		private HashMap<Integer, ImageView> viewCache = null;

		public BannerPagerAdapter(Context context,ArrayList<ImageView> Imageviews) {
			this.context = context;
			views = Imageviews;
			viewCache = new HashMap<Integer, ImageView>();
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// The URL is read from the outer urls list at the same index, so both lists must stay
			// the same length.
			ImageView currentView = views.get(position);
			((ViewPager) container).addView(currentView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			ImageLoader.displayImage(urls.get(position),currentView,placeholderOptions);
			return currentView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
        public int getItemPosition(Object object)   {  
			// Returning POSITION_NONE treats every page as changed, so the pager rebuilds all
			// pages whenever the data set changes.
			return PagerAdapter.POSITION_NONE;
        }  
	}

}
