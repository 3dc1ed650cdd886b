/*
 * Shows the medals of the user given as fuid in a list and turns taps on a medal's buttons into
 * calls to the host activity's manageMedal. onCreate reads fuid and loads the stored user, and
 * initViews compares the two to pick adapter mode 1 for the user's own medals and 2 otherwise. The
 * host must be a MedalMoreActivitys. Medals arrive only through updateMedals, which needs the
 * adapter built in initViews.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.adapter.MedalCardAdapter;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.show.bean.AnchorMedal;
import com.alsania.ui.MedalMoreActivitys;
import com.alsania.utils.PreferenceUtils;

import java.util.ArrayList;

public class AnchorMedalFragment extends BaseFragment {
    /**
     * Delegates to createInstance, which stores fuid in the arguments that onCreate reads.
     */
    public static AnchorMedalFragment newInstance(int fuid) {
        AnchorMedalFragment newFragment;
        newFragment = createInstance(fuid);
        return newFragment;
    }

    public static AnchorMedalFragment createInstance(int fuid) {
        AnchorMedalFragment fragment = new AnchorMedalFragment();
        Bundle args = new Bundle();
        args.putInt("fuid", fuid);
        fragment.setArguments(args);
        return fragment;
    }

    private int fuid;
    private int mode;
    private UserInfo userInfo;
    private MedalMoreActivitys activity;
    private MedalCardAdapter adapter;
    private MedalClickListener clickListener;
    private ListView listView;

    @Override
    public void refreshData() {
    }

    /**
     * Replaces the adapter data; a call before initViews would find no adapter.
     */
    public void updateMedals(ArrayList<AnchorMedal> medals, int mode) {
        adapter.setData(medals, mode);
    }

    @Override
    protected View createView() {
        View view = View.inflate(getBaseActivity(), R.layout.medal_sensation_layout, null);
        return view;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findView(R.id.lv_medal_sensation);
        clickListener = new MedalClickListener();
        mode = userInfo.getUserId() == fuid ? 1 : 2;
        adapter = new MedalCardAdapter(getActivity(), mode, clickListener);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fuid = getArguments().getInt("fuid");
        activity = (MedalMoreActivitys) getBaseActivity();
        userInfo = PreferenceUtils.loadUser(activity);
    }

    /**
     * Both button ids are handled the same way: the view's tag must hold an AnchorMedal, and its
     * adorn status is mapped before being passed on. Status 1 becomes 2, 0 becomes 1, and any
     * other value becomes 0; for example, a medal with status 0 sends state 1. Any other view id
     * returns without calling the activity.
     */
    private class MedalClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            int medalId = 0;
            int state = 0;
            AnchorMedal medal = null;
            switch (id) {
                case R.id.user_card_motoring_use1:
                    medal = (AnchorMedal) v.getTag();
                    medalId = medal.getId();
                    state = medal.getAdornStatus();
                    // 按勋章状态决定传给页面的参数
                    if (state == 1) {
                        state = 2;
                    } else if (state == 0) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                    break;
                case R.id.user_card_motoring_use2:
                    medal = (AnchorMedal) v.getTag();
                    medalId = medal.getId();
                    state = medal.getAdornStatus();
                    if (state == 1) {
                        state = 2;
                    } else if (state == 0) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                    break;
                default:
                    return;
            }
            activity.manageMedal(medalId, state);
        }
    }
}
