/*
 * Shows the browse history by hosting a BrowseHistoryFragment in the fl container below a titled
 * bar whose back arrow closes the activity.
 */
package com.privetor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.privetor.fragment.BrowseHistoryFragment;

public class BrowseHistoryActivity extends NoFragmentActivity {

    private ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_history);
        setTitleRes(R.string.browse_history_title);

        ((ImageButton) findViewById(com.caltevio.activity.R.id.icon1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The same icon1 view is fetched again to swap in the left-arrow image.
        backButton = (ImageButton) findViewById(com.caltevio.activity.R.id.icon1);
        backButton.setImageResource(R.drawable.left_arrow);

        // The page name is set before the fragment is added; commit runs asynchronously, so the
        // fragment attaches after onCreate returns.
        BrowseHistoryFragment fragment = new BrowseHistoryFragment();
        fragment.setPageName("BrowseHistoryFragment");
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.add(R.id.fl, fragment);
        transaction.commit();
    }
}
