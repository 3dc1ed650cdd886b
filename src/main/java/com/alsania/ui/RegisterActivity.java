/*
 * Registration screen that hosts a phone form or a Lehai form as fragments in one container.
 * onCreate stores the fragment manager and room id, then init sets up the back button and,
 * depending on a stored switch, either a two-item segment control or a plain title, and shows the
 * phone form. showFragment reuses a fragment found by tag or creates one with the room id, and
 * records it as currentFragment.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.leisi.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.ui.fragments.LehaiRegFragment;
import com.alsania.ui.fragments.PhoneRegFragment;
import com.alsania.utils.PreferenceUtils;
import com.alsania.view.EnCustomSegmentView;

/**
 * 注册 activity
 */
public class RegisterActivity extends BaseActivity {

	private Button leftButton;
	private TextView titleView;
	private int roomId;
	private FragmentManager fragmentManager;
    private EnCustomSegmentView segmentView;
    /**
     * Last fragment picked by showFragment; the segment listener calls refreshData on it before
     * switching.
     */
    public BaseFragment currentFragment;
	
	/**
	 * Relies on currentFragment having been set by init's first showFragment call.
	 */
	private EnCustomSegmentView.OnSegmentSelectListener segmentListener = new EnCustomSegmentView.OnSegmentSelectListener() {
        @Override
        public void onSegmentSelected(int selectPostion) {
        	currentFragment.refreshData();
        	switch (selectPostion) {
            case 0: // 手机注册
            	showFragment("phone_reg");
            	break;
            case 1: // 乐嗨注册
            	showFragment("lehai_reg");
                break;
            }
        }
    };
	
	/**
	 * Each fragment is looked up by tag and created when it is not found. If the fragment manager
	 * is null, nothing changes.
	 */
	protected void showFragment(String tag) {
        BaseFragment f = null;
        if ("phone_reg".equals(tag)) { // 手机注册
            f = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (f == null) {
                f = PhoneRegFragment.newInstance(roomId);
            }
        } else if ("lehai_reg".equals(tag)) {// 乐嗨注册
            f = (BaseFragment) fragmentManager.findFragmentByTag(tag);
            if (f == null) {
                f = LehaiRegFragment.newInstance(roomId);
            }
        }
        // An unknown tag leaves f null, so the method returns without changes.
        if (fragmentManager == null || f == null) {
            return;
        }
        currentFragment = f;
        // An already attached fragment only becomes current; no transaction is committed for it.
        if (f.isAdded()) {
            return;
        }
		// Each switch replaces the container content and is pushed onto the back stack under its
		// tag.
		fragmentManager.beginTransaction().replace(R.id.register_container, f, tag).addToBackStack(tag).commit();
    }

	@Override
	public void init() {
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleView = (TextView)findViewById(R.id.tv_nav_title);
		// With the reg_switch preference on, the title is hidden and the segment picks the form,
		// starting at position 0; otherwise only the phone form is offered, under a fixed title.
		boolean isShowSwitch = PreferenceUtils.getLehaiOtherSwitch(this, "reg_switch");
		if(isShowSwitch){
			titleView.setVisibility(View.GONE);
			segmentView = (EnCustomSegmentView) findViewById(R.id.cs_register_segment);
	        String[] titles = {getString(R.string.phone_register_title),getString(R.string.lehai_register_title)};
	        segmentView.setItems(titles, segmentListener,0);
		}else{
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(R.string.phone_register_title);
		}
		// Both modes start on phone registration.
		showFragment("phone_reg");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_layout);
		// The fragment manager and roomId are set before init because showFragment uses both.
		fragmentManager = getSupportFragmentManager();
		roomId = getIntent().getIntExtra("roomid", 0);
		init();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat closes the screen, and the event still goes on to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * No request replies are handled on this screen.
	 */
	@Override
	public void refresh(Object... params) {
	}

}
