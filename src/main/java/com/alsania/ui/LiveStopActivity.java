/*
 * Hosts the stop-live screen and picks a fragment tag from the isMaster extra. init detaches any
 * fragment already registered under that tag and reattaches it. Otherwise, when the tag ends with
 * "master", it adds a new LiveStopMasterFragment to fl_stop_content, and it commits all of this in
 * one transaction. Activity results are forwarded to that fragment.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.leisi.ui.R;
import com.alsania.show.fragment.LiveStopMasterFragment;

public class LiveStopActivity extends BaseActivity {
	
	private LiveStopMasterFragment masterFragment;
	public int status;
	public int liveType;
	public String roomName;
	/**
	 * Set in onCreate to "master" or "audience" before init reads it.
	 */
	private String fragmentTag = null;
	
	@Override
	public void refresh(Object... params) {
		
	}

	@Override
	public void init() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// An existing fragment under this tag is detached here and reattached below in the same
		// transaction.
		if (!TextUtils.isEmpty(fragmentTag)) {
			Fragment tmpFragment = manager.findFragmentByTag(fragmentTag);
			if (tmpFragment != null) {
                transaction.detach(tmpFragment);
			}
		}
		masterFragment = (LiveStopMasterFragment) manager.findFragmentByTag(fragmentTag);
		// With no existing fragment, only the "master" tag creates one; for "audience" the
		// transaction commits with nothing added.
		if (masterFragment == null) {
			if (fragmentTag.endsWith("master")) {
				masterFragment = new LiveStopMasterFragment();
                transaction.add(R.id.fl_stop_content, masterFragment, fragmentTag);
			}
		}else{
            transaction.attach(masterFragment);
        }
        transaction.commit();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on only when a master fragment exists.
		if (masterFragment != null) {
			masterFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stop_live);
		Intent intent = getIntent();
		if (null == intent) {
			return;
		}
		Bundle bundle = intent.getExtras();
		// Local value chosen from isMaster, 2 for master and 5 for audience, then copied into the
		// public field.
		int liveType;
		if(bundle.getBoolean("isMaster")) {//主播端
			fragmentTag = "master";
			liveType = 2;
		}else{//观众端
			fragmentTag = "audience";
			liveType = 5;
		}
		this.liveType = liveType;
		// init runs only after fragmentTag is set, since it looks fragments up by that tag.
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
