/*
 * Base activity that builds every screen inside one RelativeLayout: an optional status-bar spacer,
 * a title bar with a back button, and a content area below it that subclasses fill through
 * setContentView. onCreate prepares the shared helpers (data loader, dialogs, inflater), registers
 * the activity with AppManager and then calls loadData. onResume calls refreshData each time the
 * screen returns. A bad-network overlay can be laid over the content area; it either returns its
 * reload button for the caller to wire, or reloads through loadData itself.
 */
package com.privetor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.privetor.component.LoadingDialog;
import com.privetor.component.TabTitleBar;
import com.privetor.data.DataLoader;
import com.privetor.util.AppManager;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiUtils;

public abstract class BottomActivity extends AppCompatActivity implements View.OnClickListener {
	protected DataLoader dataLoader;
	public LayoutInflater layoutInflater;
	protected LoadingDialog tipDialog;
	public RelativeLayout.LayoutParams contentParams;
	public View badNetworkView;
	public View contentView = null;
	protected LoadingDialog loadingDialog;
	public RelativeLayout rootLayout = null;
	public Context context;
	public View statusBarView;
	public TabTitleBar titleBar;
	/**
	 * Fixed id given to the status-bar spacer so the title bar can be placed BELOW it, since
	 * RelativeLayout rules refer to views by id.
	 */
	@IdRes
	int statusBarViewId = 5050500;

	/**
	 * Needs context and rootLayout, so onCreate calls it only after setting both. The bar is 48dp
	 * tall.
	 */
	private void initTitleBar() {
		RelativeLayout.LayoutParams titleParams;
		titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,UiUtils.dipToPx(context,48));
		titleBar = new TabTitleBar(context);
		titleBar.setId(R.id.mTabTitleBarID);
		statusBarView = new View(context);
		statusBarView.setId(statusBarViewId);
		statusBarView.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_shape));

		// Reserve space for the translucent status bar above the title bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The spacer's height equals the system status bar, so the title bar starts just under
			// the area the window now draws behind.
			rootLayout.addView(statusBarView, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiUtils.getStatusBarHeight(context)));
			titleParams.addRule(RelativeLayout.BELOW, statusBarView.getId());
		}
		rootLayout.addView(titleBar, titleParams);
		titleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_shape));
		titleBar.showBackButton();
		// The back button goes through finish(), so the activity is also removed from AppManager.
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		// Unregisters before the platform finishes the activity, keeping AppManager's list in step
		// with live screens.
		AppManager.removeActivity(this);
		super.finish();
	}

	/**
	 * Relies on loadingDialog, which onCreate creates after the content is built. The check avoids
	 * dismissing a dialog that is not showing.
	 */
	public void dismissLoading() {
		if (loadingDialog.isDialogShowing()) {
			loadingDialog.dismissDialog();
		}
	}

	public void showLoading() {
		if (!loadingDialog.isDialogShowing()) {
			loadingDialog.showDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Lollipop the layout extends under a transparent status bar. On KitKat the
		// translucent flag gives the same overlap, and initTitleBar offsets it with the spacer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		AppManager.addActivity(this);
		context = this;
		layoutInflater = LayoutInflater.from(this);
		dataLoader = DataLoader.getInstance(this);
		tipDialog = new LoadingDialog(this);
		rootLayout = new RelativeLayout(this);
		// A blank placeholder, so setContentView has a current view to remove when a subclass
		// supplies its layout.
		contentView = new RelativeLayout(this);
		initTitleBar();
		contentView.setBackgroundColor(getResources().getColor(R.color.back));
		contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, titleBar.getId());
		rootLayout.addView(contentView, contentParams);
		// This two-argument form is not overridden here, so it installs rootLayout as the window
		// content rather than going through the content-swapping overrides below.
		setContentView(rootLayout, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCancelable(false);
		// Runs last, so loadData sees every base field set. Fields that a subclass assigns after
		// super.onCreate are not yet set.
		loadData();
	}

	@Override
	protected void onDestroy() {

		if (loadingDialog != null) {
			dismissLoading();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("activityonPause", getClass().getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("activityonResume", getClass().getName());
		// Also runs on the first resume right after onCreate, so a new screen gets both loadData
		// and refreshData.
		refreshData();
	}

	public View showBadNetworkView() {
		dismissLoading();
		// Any earlier overlay is removed first, so at most one is attached.
		rootLayout.removeView(badNetworkView);
		badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, null);
		// Added after the content with contentParams, so it covers the content area below the
		// title bar and draws on top of it.
		rootLayout.addView(badNetworkView, contentParams);
		badNetworkView.findViewById(com.caltevio.activity.R.id.bad_network).setVisibility(View.VISIBLE);
		return badNetworkView.findViewById(com.caltevio.activity.R.id.reload);

	}

	@SuppressLint({"ResourceAsColor", "NewApi"})
	@Override
	public void setContentView(int contentViewID) {
		rootLayout.removeView(contentView);
		// Inflated without a parent so that contentParams, applied when the view is added, decide
		// its size and placement.
		contentView = layoutInflater.inflate(contentViewID, null);
		contentView.setBackgroundColor(getResources().getColor(R.color.back));
		rootLayout.addView(contentView, contentParams);
	}

	@Override
	public void setTitle(int integer) {
		titleBar.getMidView().setText(integer);
	}

	public void setTitleText(String s) {
		titleBar.getMidView().setText(s);
	}

	public void showBadNetworkWithRetry() {
		dismissLoading();
		rootLayout.removeView(badNetworkView);
		badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, null);
		rootLayout.addView(badNetworkView, contentParams);
		badNetworkView.findViewById(com.caltevio.activity.R.id.bad_network).setVisibility(View.VISIBLE);
		badNetworkView.findViewById(com.caltevio.activity.R.id.reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry removes the overlay, shows the loading dialog and calls loadData again.
				rootLayout.removeView(badNetworkView);
				showLoading();
				loadData();
			}
		});
	}

	public abstract void loadData();

	public abstract void refreshData();

	public void showToast(int msgId) {
		ToastUtils.showMessageAt(this, msgId,Gravity.CENTER);
	}

	public void showToastText(String msg) {
		ToastUtils.showToastWithDuration(this,msg,Gravity.CENTER);
	}

	@Override
	public void setContentView(View v) {
		rootLayout.removeView(contentView);
		contentView = v;
		rootLayout.addView(v, contentParams);
		// The background is set after adding, overriding any background the passed view had.
		contentView.setBackgroundColor(getResources().getColor(R.color.back));
	}
}
