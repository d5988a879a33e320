/*
 * Shows a fixed "submitted" result screen for a vehicle-source report and closes it on back or on
 * the finish button. onCreate inflates the layout, binds the views, then fills in the icon, the
 * texts and the styled finish button.
 */
package com.caltevio.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltevio.R;

/**
 * 提交结果界面
 */
public class SubmitResultActivity extends BaseActivity {

    @BindView(R.id.result)
    TextView result;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.image)
    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_result);
        setTitleBar("车源举报", R.drawable.left_arrow, 0);
        // Binding must come after setContentView and before the fields are used, or the views set
        // below would still be null.
        ButterKnife.bind(this);
        image.setImageResource(R.drawable.pay_success);
        result.setText("提交成功");
        description.setText("信息核实后我们会严肃处理\n感谢您的理解和支持！");
        tvPay.setText("完成");
        tvPay.setTextColor(Color.WHITE);
        tvPay.setBackgroundResource(R.drawable.button_4dp_ff9702);
    }

    @OnClick({R.id.back, R.id.tv_pay})
    @Override
    public void onClick(View v) {
        // Both handled ids lead to finish(), so back and the finish button behave the same, and
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_pay:
                finish();
                break;
            default:
                break;
        }
    }

}
