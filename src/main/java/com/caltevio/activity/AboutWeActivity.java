package com.caltevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrevel.toc.module.webview.SimpleWebViewActivity;
import com.privetor.data.DataLoader;
import com.privetor.util.AppUtils;
import com.privetor.util.UiUtils;
import com.privetor.activity.NoFragmentActivity;

public class AboutWeActivity extends NoFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_about_we);
		initTitleBar("关于我们", R.drawable.left_arrow, 0);
		findViewById(R.id.left_bt).setOnClickListener(this);
		findViewById(R.id.lin_about_grade).setOnClickListener(this);
		findViewById(R.id.tv_about_description).setOnClickListener(this);
		findViewById(R.id.ll_call).setOnClickListener(this);
		findViewById(R.id.service_protocal).setOnClickListener(this);
		findViewById(R.id.tv_argment).setOnClickListener(this);
		AppUtils.setBottomText((TextView) findViewById(R.id.bottom_tv),this);

		((TextView) findViewById(R.id.service_tel)).setText(DataLoader.getTel());

		String sVer = AppUtils.getVersionName(this);
		if (!AppUtils.isEmpty(sVer)) {
			// 只显示版本号的前几段，去掉最后一段
			int last = sVer.lastIndexOf(".");
			// The `last > 0` guard shows a version with no dot, or one that only starts with a
			// dot, unchanged; for example "3.2.1" becomes "3.2".
			if(last > 0){
				sVer = sVer.substring(0, last);
			}
			((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name)+" v"+sVer);
		}
		
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_bt:
			finish();
			break;
		case R.id.service_protocal:
			startActivity(new Intent(this,SimpleWebViewActivity.class).putExtra("url", DataLoader.getInsuranceURL() + "activity/capp_agreement.html"));
			break;
		case R.id.lin_about_grade:
			AppUtils.goToMarket(this);
			break;
		case R.id.tv_about_description:
			Intent i = new Intent(this, SimpleWebViewActivity.class);
			i.putExtra("url", "https://www.usedcars.example/activity/about_capp.html");
			startActivity(i);
			break;
		case R.id.tv_argment:

			startActivity(new Intent(this,SimpleWebViewActivity.class).putExtra("title","版权声明").putExtra("url", DataLoader.getServerURL()+ "/h5pages/H5pages/copyRightAgreement"));
			break;
		case R.id.ll_call: {
			UiUtils.showCallDialog(this);
			break;
		}
		}
	}
}
