/*
 * Shows the sell-car history by adding a SellCarHistoryFragment into R.id.fl under a titled bar
 * whose back icon closes the screen.
 */
package com.caltevio.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.caltevio.fragment.SellCarHistoryFragment;

public class SellCarHistoryActivity extends BaseActivity2 {
    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_history);
        setTitleRes(R.string.sellcar_history_title);
        // icon1 is looked up twice, first to set the listener that finishes the activity and then
        // into backButton to set the left-arrow image; both lookups return the same view.
        ImageButton back = (ImageButton) findViewById(R.id.icon1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        backButton = (ImageButton) findViewById(R.id.icon1);
        backButton.setImageResource(R.drawable.left_arrow);
        SellCarHistoryFragment fragment = new SellCarHistoryFragment();
        fragment.setPageName("SellCarHistoryFragment");
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fl, fragment);
        transaction.commit();
    }

}
