/*
 * Hosts one fragment named by the "className" extra, built with all the intent extras as
 * arguments, and forwards activity results to it. The fragment is saved in the state bundle under
 * "mContent". On recreation it is taken back from there and reused rather than built again.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.leisi.ui.R;

public class FragmentContainerActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	// fragment缓存
	private Fragment contentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content_frame);
		fragmentManager = getSupportFragmentManager();
		if (savedInstanceState != null) {
			// Restore the fragment saved in onSaveInstanceState.
			contentFragment = fragmentManager.getFragment(savedInstanceState, "mContent");
		}

		// A new fragment is built only when none was restored, so its arguments come from the
		// current intent.
		if (contentFragment == null) {
			String className = getIntent().getStringExtra("className");
			contentFragment = Fragment.instantiate(getApplicationContext(), className,getIntent().getExtras());
		}
		
		FragmentTransaction transaction = fragmentManager
		.beginTransaction();
		// replace removes whatever is in content_frame before showing contentFragment.
		transaction.replace(R.id.content_frame, contentFragment);
		transaction.commit();

		
	}
	
	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... params) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		fragmentManager.putFragment(bundle, "mContent",
				contentFragment);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,data);
		// Passes results on to the hosted fragment, whichever requestCode they carry.
		if(contentFragment!=null){
			contentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
