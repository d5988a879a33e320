/*
 * Opens a sell-car history screen: it sets the layout and title, makes the icon1 button finish the
 * activity and shows it as a left arrow, then adds a new SellCarHisFragment into the fl container.
 * The fragment is given its page name before the transaction commits.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.ralrevel.toc.module.sellcar.SellCarHisFragment;

/**
 * 收卖车历史Activity
 */
public class SellCarHistoryActivity extends BaseActivity {
    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_history);
        setPageTitle(R.string.sellcar_history_title);

        ((ImageButton) findViewById(com.caltevio.activity.R.id.icon1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This only swaps the image. The click listener set just above stays on the same button.
        backButton = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        backButton.setImageResource(R.drawable.left_arrow);
        SellCarHisFragment fragment = new SellCarHisFragment();
        fragment.setPageName("SellCarHistoryFragment");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl, fragment);
        ft.commit();
    }
}
