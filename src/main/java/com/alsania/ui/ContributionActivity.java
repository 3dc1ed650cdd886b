/*
 * Shows a contribution ranking by hosting a ContributionRankFragments built from the launching
 * intent's "id" extra. onCreate reads the id before init, which sets the title, wires the back
 * button, and places the fragment into anchor_rank_container under a fixed tag.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.leisi.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.ContributionRankFragments;

public class ContributionActivity extends BaseActivity{

	private int rankId;
	private FragmentManager fragmentManager;
	private View backButton;
	private TextView titleView;
	private RelativeLayout titleLayout;
	private Bundle bundle;
	public BaseFragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contributionactivity);
		bundle = getIntent().getExtras();
		// The intent must carry extras or getInt throws. A missing "id" gives 0.
		rankId = bundle.getInt("id");
		init();
	}


	@Override
	public void init() {
		fragmentManager = getSupportFragmentManager();
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		backButton = findViewById(R.id.btn_nav_left);
		titleView.setText(getResources().getString(R.string.contribution_rank_text));
		titleLayout = (RelativeLayout)findViewById(R.id.btn_title_relative);
		BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag("ContributionListActivity");
		BaseFragment currentFragment = ContributionRankFragments.newInstance(rankId);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (fragmentManager != null && currentFragment != null) {
			this.currentFragment = currentFragment;
			if (currentFragment.isAdded())return;
			// replace removes any fragment already in the container before adding this one under
			// the tag.
			fragmentManager.beginTransaction().replace(R.id.anchor_rank_container, currentFragment, "ContributionListActivity").commit();
		}
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void refresh(Object... params) {
	}
}
