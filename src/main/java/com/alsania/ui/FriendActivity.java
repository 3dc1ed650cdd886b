/*
 * Shows either the follow list or the fans list for the user in the "fuid" extra, choosing the tab
 * from the "tab" extra. init sets the title for the tab and calls showTab. showTab maps the tab to
 * a tag and hands it to switchFragment. switchFragment detaches the fragment under the previous
 * tag and attaches the one under the new tag. On first use it creates FollowFragment or
 * FansFragment with the user id.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.leisi.ui.R;
import com.alsania.ui.fragments.FansFragment;
import com.alsania.ui.fragments.FollowFragment;

public class FriendActivity extends BaseActivity {

	public Button rightButton;
	/**
	 * Only 1 and 2 map to a title in init and a tag in showTab.
	 */
	int tab = 1;// 默认值1，关注；2，粉丝
	/**
	 * Defaults to 0 when no "fuid" extra is given, and is passed to whichever fragment is created.
	 */
	private int userId;// 关注、粉丝的用户id
	/**
	 * Tag of the fragment currently shown. It is null before the first switch, so nothing is
	 * detached then.
	 */
	private String currentTag = null;

	private View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_nav_left) {
				FriendActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend);
		Intent intent = getIntent();
		userId = intent.getIntExtra("fuid", 0);
		tab = getIntent().getIntExtra("tab", 1);
		this.init();

	}

	/**
	 * 切换关注、粉丝选项卡
	 */
	private void showTab(int tabIndex) {
		String tag = null;
		if (tabIndex == 1) {
			tag = "follow";
		} else if (tabIndex == 2) {
			tag = "fans";
		}
		switchFragment(tag);
	}

	/**
	 * 根据tag切换碎片，不存在时先添加
	 */
	private void switchFragment(String tag) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The previous fragment is detached before the new one is added or attached again,
		// and both are kept by tag.
		if (!TextUtils.isEmpty(currentTag)) {
			Fragment lastFragment = fragmentManager.findFragmentByTag(currentTag);
			if (lastFragment != null) {
				transaction.detach(lastFragment);
			}
		}
		currentTag = tag;

		// A fragment found by tag was detached earlier and is only attached again, keeping its
		// state; otherwise a new one is added with userId.
		Fragment newFragment = fragmentManager.findFragmentByTag(tag);
		if (newFragment == null) {
			if (tag.endsWith("follow")) {
				newFragment = FollowFragment.newInstance(userId);
				transaction.add(R.id.fl_friend_content, newFragment, tag);
			} else if (tag.endsWith("fans")) {
				newFragment = FansFragment.newInstance(userId);
				transaction.add(R.id.fl_friend_content, newFragment, tag);
			}
		} else {
			transaction.attach(newFragment);
		}
		transaction.commit();
	}

	@Override
	public void init() {
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		if (tab == 1) {
			titleView.setText("关注");
		} else if (tab == 2) {
			titleView.setText("粉丝");
		}

		Button leftBtn = (Button) findViewById(R.id.btn_nav_left);
		leftBtn.setOnClickListener(navClickListener);
		// rightButton is only looked up here; nothing in this class sets its visibility or
		// listener.
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		showTab(tab);
	}

	@Override
	public void refresh(Object... params) {
	}
}
