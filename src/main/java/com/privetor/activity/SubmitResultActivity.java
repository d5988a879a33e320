/*
 * Shows a fixed success screen after a car listing report. It binds its views, then fills the
 * image, title, message and a white "done" button with static content. Both the back icon and the
 * done button simply finish the activity.
 */
package com.privetor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Description:车源举报的结果,默认成功
 */

public class SubmitResultActivity extends NoFragmentActivity {
    @BindView(R.id.result)
    TextView result;
    @BindView(R.id.description)
    TextView description;
    @BindView(com.caltevio.activity.R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.image)
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_result);
        setTitleBar("车源举报", R.drawable.left_arrow, 0);
        // Binding must happen before the view fields below are used; before it they are null.
        ButterKnife.bind(this);
        image.setImageResource(R.drawable.pay_success);
        result.setText("提交成功");
        description.setText("信息核实后我们会严肃处理\n感谢您的理解和支持！");
        tvPay.setText("完成");
        tvPay.setTextColor(Color.WHITE);
        tvPay.setBackgroundResource(R.drawable.button_4dp_ff9702);
    }

    @Override
    @OnClick({R.id.icon1, R.id.tv_pay})
    public void onClick(View view) {
        // icon1 falls through to tv_pay, so both close the screen.
        switch (view.getId()) {
            case com.caltevio.activity.R.id.icon1:
            case com.caltevio.activity.R.id.tv_pay:
                finish();
        }
    }
}
