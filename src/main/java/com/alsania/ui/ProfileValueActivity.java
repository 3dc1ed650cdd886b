/*
 * Shows a score summary for one profile, fetched when the screen opens. onCreate reads the profile
 * id, gender and optional userId from the starting extras and calls init. init inflates one
 * summary row into the container and sends request 10014 for that id. When refresh gets a
 * successful result, it stores the ScoreInfo and posts message 1, and the handler formats its
 * dateline and fills the seven text views. A failed status shows the returned message as a toast
 * instead.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.ScoreInfo;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;

public class ProfileValueActivity extends BaseActivity {
    private int gender;
    private Button leftButton;
    private int profileId;
    private LinearLayout container;
    private RelativeLayout firstItemView;
    private UserInfo profileConfig;
    private TextView overageView;
    private TextView costView;
    private TextView valueView;
    private TextView rankView;
    private Bundle args;
    private TextView timeView;
    private TextView totalView;
    private TextView addView;
    private int userId;
    /**
     * loadedValue is the last successful result and gates the request in init. currentValue is
     * what the handler displays, and refresh sets it to the same object.
     */
    private ScoreInfo loadedValue;
    private ScoreInfo currentValue;
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dateline is read before msg.what is checked, so currentValue must be set before
            // any message reaches this handler, as refresh does.
            Calendar c = Calendar.getInstance();
            c.setTime(currentValue.getDateline());
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int d = c.get(Calendar.DATE);
            // Calendar.HOUR_OF_DAY is the 24-hour field (0 to 23), so 3 PM shows as 15 and 3 AM
            // shows as 3.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Minutes are padded to two digits but hours are not, so 9:05 shows as "9:05" rather
            // than "9:5".
            String strMinute = minute + "";
            if (minute < 10) {
                strMinute = "0" + minute;
            }
            // Calendar.MONTH counts from 0, hence month + 1; a March dateline shows as 3.
            String str = getString(R.string.cut_off) + year + getString(R.string.year) + (month + 1) + getString(R.string.month) + d
                    + getString(R.string.day) + "  " + hour + ":" + strMinute;
            if (msg.what == 1) {
                overageView.setText(currentValue.getMoney() + "");
                costView.setText(currentValue.getMoneyDiff() + "");
                valueView.setText(currentValue.getLastTotalScore() + getString(R.string.score));
                rankView.setText(currentValue.getTotalRankDesc() + "");
                timeView.setText(str);
                totalView.setText(currentValue.getTotalScore() + getString(R.string.score));
                addView.setText(currentValue.getChangeScore() + getString(R.string.score));
            }
        }
    };

    /**
     * Builds request 10014 with "fuid" set to the given profile id and "category" to the given
     * number, and passes it to addTask with this activity. refresh handles results tagged with id
     * 10014.
     */
    private void requestProfileValue(int id, int number) {
        HashMap<Object, Object> fields = new HashMap<Object, Object>();
        fields.put("fuid", id);
        fields.put("category", number);
        ServiceRequest request = new ServiceRequest(10014, fields);
        addTask(request, this);
    }

    @Override
    public void init() {
        profileConfig = PreferenceUtils.loadUser(this);

        this.leftButton = (Button) findViewById(R.id.btn_profile_value_leftButton);
        leftButton.setOnClickListener(new BackClickListener());
        container = (LinearLayout) findViewById(R.id.ll_profile_value);
        // The row is inflated with no parent and then becomes the container's only child after
        // removeAllViews, so running init again would not stack duplicate rows.
        firstItemView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.profile_value_first, null);
        overageView = (TextView) firstItemView.findViewById(R.id.tv_value_first_overage_value);
        costView = (TextView) firstItemView.findViewById(R.id.tv_value_first_cost_value);
        valueView = (TextView) firstItemView.findViewById(R.id.tv_value_first_value);
        rankView = (TextView) firstItemView.findViewById(R.id.tv_value_first_total_rank);
        timeView = (TextView) firstItemView.findViewById(R.id.tv_value_first_time);
        totalView = (TextView) firstItemView.findViewById(R.id.tv_value_first_total);
        addView = (TextView) firstItemView.findViewById(R.id.tv_value_first_add);
        container.removeAllViews();
        container.addView(firstItemView);
        // Requests only while no result has been loaded, always with category 5.
        if (loadedValue == null)
            requestProfileValue(profileId, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_value_tab);
        this.args = this.getIntent().getExtras();
        // getExtras() is used without a null check, so the starting intent must carry extras.
        // getInt returns 0 for a missing "gender" or "id", and userId stays 0 unless its key is
        // present.
        this.gender = args.getInt("gender");
        this.profileId = args.getInt("id");
        if (args.containsKey("userId")) {
            this.userId = args.getInt("userId");
        }
        init();
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.btn_profile_value_leftButton:
                    finish();
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void refresh(Object... params) {
        // params[0] is the request id boxed as an Integer, and params[1] is the result map cast
        // without a check. A null map skips all handling.
        int id = ((Integer) params[0]).intValue();
        HashMap<String, Object> hashMap = (HashMap<String, Object>) params[1];
        if (hashMap != null) {
            // The map must hold an Integer under NetConfig.STATUS_CODE_KEY, since it is unboxed
            // straight into an int.
            int statusCode = (Integer) hashMap.get(NetConfig.STATUS_CODE_KEY);
            String statusDesp = (String) hashMap.get(NetConfig.MESSAGE_KEY);
            if (id == 10014) {
                if (statusCode == NetConfig.SUCCESS_CODE) {
                    this.loadedValue = (ScoreInfo) hashMap.get("profilevalue");
                    this.currentValue = loadedValue;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    Utils.showToast(this, statusDesp);
                }
            }
        }
        // Runs on every call, whether the map was null, the id was different or the request
        // failed.
        RequestDispatcher.unregisterActivity(this);
    }

}
