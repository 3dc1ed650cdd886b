/*
 * Lists a user's medals through MedalListAdapter. The target user id comes from the "fuid"
 * argument and is compared with the logged-in user loaded from preferences, which picks adapter
 * mode 1 for the user's own medals or 2 for another user's. A click on either use button reads the
 * UserMedal tag and asks the hosting MedalMoreActivitys to manage that medal. updateMedals
 * forwards to the adapter, so it only works after initViews has run.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.adapter.MedalListAdapter;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.show.bean.SessionInfo;
import com.alsania.show.bean.UserMedal;
import com.alsania.ui.MedalMoreActivitys;
import com.alsania.utils.PreferenceUtils;

import java.util.ArrayList;

public class UserMedalFragment extends BaseFragment {
	private ListView medalList;
	private UserInfo userInfo;
	private MedalMoreActivitys medalActivity;
	private int targetUserId;
	private MedalClickListener medalClickListener;
	private MedalListAdapter medalAdapter;
	/**
	 * Set in initViews: 1 when viewing one's own medals, 2 when viewing someone else's.
	 */
	private int medalMode = 1;
	private ArrayList<SessionInfo> medals = new ArrayList<SessionInfo>();

	/**
	 * Same as newInstance and kept as an alternative factory name.
	 */
	public static UserMedalFragment createWithUserId(int fUid) {
		return newInstance(fUid);
	}

	public static UserMedalFragment newInstance(int fUid) {
		UserMedalFragment fragment = new UserMedalFragment();
		Bundle args = new Bundle();
		// onCreate reads this key back, so the fragment must be created through one of the
		// factories.
		args.putInt("fuid", fUid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void refreshData() {

	}

	public void updateMedals(ArrayList<UserMedal> medals, int targetUseId) {
		// The adapter created in initViews receives the list and the user id; calling this before
		// initViews throws a NullPointerException.
		medalAdapter.updateData(medals, targetUseId);
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.medal_user_layout, null);
	}

	@Override
	protected void initViews() {
		medalList = (ListView) findView(R.id.lv_medal_user);
		medalClickListener = new MedalClickListener();
		// Example: a logged-in id of 42 with a target id of 42 gives mode 1; any other target id
		// gives 2.
		medalMode = userInfo.getUserId() == targetUserId ? 1
				: 2;
		medalAdapter = new MedalListAdapter(getActivity(), medalMode,
				medalClickListener);
		medalList.setAdapter(medalAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		targetUserId = getArguments().getInt("fuid");
		// The hosting activity must be a MedalMoreActivitys, because clicks call its manageMedal.
		medalActivity = (MedalMoreActivitys) getBaseActivity();
		userInfo = PreferenceUtils.loadUser(medalActivity);
	}
	

	private class MedalClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			UserMedal userMedal;
			int userMedalId = 0;
			int userMedalState = 0;
			int mode = 0;
			// Both use buttons are handled identically; the tag on each must be the UserMedal it
			// belongs to.
			switch (id) {
			case R.id.user_card_motoring_use1:
				userMedal = (UserMedal) v.getTag();
				userMedalId = userMedal.getMedalId();
				userMedalState = userMedal.getAdornStatus();
				// Worn (1) maps to mode 2, take off, and not worn (0) to mode 1, wear; any other state sends mode 0.
				if (userMedalState == 1) {
					mode = 2;
				} else if (userMedalState == 0) {
					mode = 1;
				}
				medalActivity.manageMedal(userMedalId, mode);
				break;
			case R.id.user_card_motoring_use2:
				userMedal = (UserMedal) v.getTag();
				userMedalId = userMedal.getMedalId();
				userMedalState = userMedal.getAdornStatus();
				if (userMedalState == 1) {
					mode = 2;
				} else if (userMedalState == 0) {
					mode = 1;
				}
				medalActivity.manageMedal(userMedalId, mode);
				break;
			default:
				break;
			}
		}
	}
}
