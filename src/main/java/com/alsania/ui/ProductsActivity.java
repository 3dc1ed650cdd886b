/*
 * Hosts a single fragment chosen from the stored user's vest type and forwards activity results to
 * it. onCreate picks the fragment and places it in the content frame with the tag "gold", and
 * onSaveInstanceState saves it under "mContent".
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.leisi.ui.R;
import com.alsania.fragment.GetGoldFragment;
import com.alsania.utils.PreferenceUtils;
import com.galtenix.checkVersion.fragment.HomeVestChargeFragment;

public class ProductsActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private Fragment currentFragment;

	@Override
	public void init() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Results reach the activity first, so they are passed on to whichever fragment onCreate
        // placed.
        if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		fragmentManager = getSupportFragmentManager();
		// version type 2 shows the vest charge page
		if (PreferenceUtils.loadUser(this).getVestType() == 2){
			currentFragment = new HomeVestChargeFragment();
		}else {
			currentFragment = new GetGoldFragment();
		}
		// replace removes anything already in the frame before it adds the chosen fragment.
		fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment,
				"gold").commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fragmentManager.putFragment(outState, "mContent", currentFragment);
	}

	@Override
	public void refresh(Object... params) {
	}
}
