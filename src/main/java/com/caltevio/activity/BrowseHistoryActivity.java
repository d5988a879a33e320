/*
 * Shows browse history: it sets the title, makes the back button close the activity, and adds a
 * BrowseHistoryFragment into the R.id.fl container.
 */
package com.caltevio.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.caltevio.R;
import com.caltevio.fragment.BrowseHistoryFragment;

public class BrowseHistoryActivity extends BaseActivity {
	private ImageButton backButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_history);
		setTitleText(R.string.browse_history_title);
		ImageButton back = (ImageButton) this.findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BrowseHistoryActivity.this.finish();
			}
		});
		// Same view as the one looked up above, fetched again to set its left-arrow icon.
		backButton = (ImageButton) this.findViewById(R.id.backButton);
		backButton.setImageResource(R.drawable.left_arrow);
		BrowseHistoryFragment fragment = new BrowseHistoryFragment();
		// The name given to the fragment before it is added.
		fragment.setPageName("BrowseHistoryFragment");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fl,fragment);
		transaction.commit();
	}
}
