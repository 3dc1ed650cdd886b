/*
 * Lets a member edit the announcement of one army group and send it to the server. onCreate lays
 * out the screen, clears the submitting flag and calls init, which reads the group id from the
 * intent and the user id from saved preferences. A tap on the submit button copies the input into
 * announcement and calls submitAnnouncement, which posts it with the group and user ids.
 * onUpdateResult then closes the progress dialog, clears the flag, and either finishes the screen
 * or shows the server's message.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.ParamsRequestOne;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 类描述:军团修改/设置公告
 */
public class ArmyAnnouncementActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Forwards each message's what, obj and arg1 to refresh, whose body in this class is empty.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (handler == null) {
                return;
            }
            int what = msg.what;
            refresh(msg.what, msg.obj, msg.arg1);
        }

        ;

    };
    private TextView titleLeftView;
    private Button submitButton;
    private String announcement;
    private int armyGroupId;
    private int userId;
    private UserInfo userInfo;
    private EditText announcementInput;

    /**
     * True while an update request is in flight; it is set in submitAnnouncement and cleared in
     * onUpdateResult, which keeps a second tap from sending a duplicate request.
     */
    private boolean submitting;

    @Override
    public void refresh(Object... vals) {
    }

    /**
     * Returns at once if a request is already pending, so repeated taps before the reply produce
     * one request.
     */
    private void submitAnnouncement() {
        if (submitting) {
            return;
        } else {
            submitting = true;
        }

        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();

        params.putParam("armyAnnouncement", announcement);
        params.putParam("armyGroupId", armyGroupId);
        params.putParam("uid", userId);
        // ServerApi resolves the endpoint path against the server base; ParamsRequestOne parses
        // the reply, which reaches the listener as a map.
        String url = ServerApi.getInstance().buildUrl(
                "armyservice/armygroupinfo/updateCustArmyGroupInfoAnnouncement.do");

        ParamsRequestOne paramsOne = new ParamsRequestOne();

        BaseHttpRequest http = new BaseHttpRequest(url, params, paramsOne, this);

        http.executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object rObj) {
                HashMap<Object, Object> response = (HashMap<Object, Object>) rObj;
                onUpdateResult(response);
            }
        });

    }

    /**
     * Runs when the request finishes; the flag and dialog are reset before the null check, so a
     * null reply still unblocks the next submit but shows no message.
     */
    private void onUpdateResult(HashMap<Object, Object> response) {
        submitting = false;

        Utils.dismissProgressDialog(this);

        if (response != null) {
            int status = (Integer) response.get(NetConfig.StatusCodeKey);
            String message = (String) response.get(NetConfig.MessageKey);

            // Only the default status code counts as success; any other code shows the server's
            // message and leaves the input and the screen as they are.
            if (status == NetConfig.DefaultCode) {
                Utils.showToast(
                        this,
                        getResources().getString(
                                R.string.army_team_update_success_tip));
                announcementInput.setText("");
                finish();
            } else {
                Utils.showToast(this, message);
            }

        }

    }

    @Override
    public void init() {
        // A missing extra or a value of 0 leaves armyGroupId at its default of 0.
        int jid = getIntent().getIntExtra("armyGroupId", 0);
        if (jid != 0) {
            armyGroupId = jid;

        }

        userInfo = PreferenceUtils
                .loadUser(getApplicationContext());
        userId = userInfo.getUid();
        titleLeftView = (TextView) findViewById(R.id.textView_army_title_left);
        announcementInput = (EditText) findViewById(R.id.editText_army_announcement);
        submitButton = (Button) findViewById(R.id.button_army_announcement);
        submitButton.setOnClickListener(this);
        titleLeftView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_army_announcement:
                String content = announcementInput.getText().toString();

                // Empty text is refused with a toast; anything non-empty, including text made only
                // of spaces, is sent.
                if (TextUtils.isEmpty(content)) {// 内容为空
                    Utils.showToast(this, getResources()
                            .getString(R.string.army_create_noannount));
                    return;
                } else {
                    announcement = content;
                    submitAnnouncement();
                }

                break;

            case R.id.textView_army_title_left:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_announcement);
        submitting = false;
        init();
    }
}
