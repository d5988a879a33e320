/*
 * Shows a full-screen drop-down list of sort choices under a title view and reports the outcome
 * through a Handler. A click on the title opens the popup and records the title's current text,
 * which the adapter uses to highlight the matching entry. Choosing a row posts message 96 carrying
 * that row's string, then dismisses. A click on the ll_parent backdrop also dismisses, and every
 * dismissal, by any route, posts message 97.
 */
package com.privetor.component;

import com.caltevio.component.NoScrollListView;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.R;

import java.util.ArrayList;

public class SortPopupController implements android.view.View.OnClickListener{
	private Activity activity;
	private Handler handler;
	private FullScreenPopupWindow popupWindow;
	/**
	 * Replaced by the constructor's list; the same list object is kept, so later changes to it
	 * show up in the adapter's next getView.
	 */
	private ArrayList<String> items=new ArrayList<String>();
	private SortAdapter adapter=new SortAdapter();
	private String vehicleLevel;
	private TextView title;
	
	public SortPopupController(Activity activity,Handler handler,ArrayList<String> items,TextView title){
		this.activity=activity;
		this.handler=handler;
		this.items=items;
		this.title=title;
	}
	private void onPopupDismiss(){
		handler.sendEmptyMessage(97);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.title){
			// Saved before the adapter draws rows, so getView can compare each row against the
			// label currently shown.
			vehicleLevel=title.getText().toString();
			title.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(com.privetor.activity.R.drawable.nav_arrow_up), null);
			View view=LayoutInflater.from(activity).inflate(com.privetor.activity.R.layout.pop_sort_listview, null);
			final ListView listView=(NoScrollListView) view.findViewById(com.privetor.activity.R.id.listview);
			
			listView.setAdapter(adapter);
			LinearLayout ll=(LinearLayout) view.findViewById(com.privetor.activity.R.id.ll_parent);
			// This controller is also the backdrop's click listener; the else-if branch below
			// dismisses on that click.
			ll.setOnClickListener(this);
			// A new popup is built on every title click, reusing the one adapter.
			popupWindow = new FullScreenPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					onPopupDismiss();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					handler.obtainMessage(96, items.get(index)).sendToTarget();
					popupWindow.dismiss();
				}
			});
			popupWindow.showAsDropDown(v);;
		}else if(v.getId()==com.privetor.activity.R.id.ll_parent){
			popupWindow.dismiss();
		}
	}
	public final class SortItemHolder{
		TextView text;
	}
	private class SortAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup group) {
			SortItemHolder mHolder;
			// View-holder pattern: the TextView is looked up once per inflated row and kept in the
			// view's tag.
			if(convertview==null){
				convertview=activity.getLayoutInflater().inflate(com.privetor.activity.R.layout.pop_sort_listview_item, null);
				mHolder=new SortItemHolder();
				mHolder.text = (TextView) convertview.findViewById(com.privetor.activity.R.id.textview);
				convertview.setTag(mHolder);
			}else{
				mHolder=(SortItemHolder) convertview.getTag();
			}
			String name=items.get(position);
			mHolder.text.setText(name);
			// The comparison ignores case; both branches set colour and drawable because a
			// recycled row may still carry the previous highlight.
			if (name.equalsIgnoreCase(vehicleLevel)) {
				mHolder.text.setTextColor( 0xffff6600);
				if (activity!=null)
					mHolder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources().getDrawable(com.privetor.activity.R.drawable.vehicle_level_selected), null);
			}else{				
				mHolder.text.setTextColor( 0xff666666);
				mHolder.text.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
			}
			
			return convertview;			
		}
		
	}
	
}
