/*
 * Lets the user write a reply or message of at most 50 characters for an activity and posts it as
 * request 10042. onCreate reads the activity, peer and recipient from extras; a messageInfo extra
 * makes the finish button call sendReply, which takes the recipient from that record, otherwise
 * sendMessage uses the buid and bnickname extras. A TextWatcher keeps a live counter of remaining
 * characters. refresh shows the outcome and, on status 0, returns result code 888 and closes.
 */
package com.alsania.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.Friendship;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 活动-回复通用界面
 */
public class LeaveMessageActivity extends BaseActivity {
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private EditText contentEdit;
    private TextView countView;
    private ImageView clearView;
    private String title;

    private int aid;
    private int peerUid;
    private int replyUid;
    private String replyNickname;
    /**
     * Set only when the messageInfo extra was passed; its presence picks sendReply over
     * sendMessage.
     */
    private Friendship messageInfo;

    private int maxLength = 50;// 限制50个字符
    /**
     * Set by sendMessage and cleared by refresh, so taps while a message is pending send nothing.
     */
    private boolean sending = false;

    /**
     * 发送回复
     */
    private void sendReply() {
        String str = contentEdit.getText().toString().trim();
        // Length checks use the trimmed text, so surrounding spaces neither count toward the limit
        // nor satisfy the empty check.
        if (str.length() <= 0) {
            Utils.showToast(this, R.string.content_cannot_benull);
            return;
        }
        if (str.length() > maxLength) {
            Utils.showToast(this, R.string.content_toomuch);
            return;
        }
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("fuid", peerUid);
        map.put("aid", aid);
        // The sender's uid and nickname come from the stored user; buid and bnickname come from
        // messageInfo rather than from the extras.
        map.put("auid", PreferenceUtils.loadUser(this).getUid());
        map.put("anickname", PreferenceUtils.loadUser(this).getNickname());
        map.put("buid", messageInfo.getBuid());
        map.put("bnickname", messageInfo.getBnickname());
        map.put("note", str);
        ServiceRequest request = new ServiceRequest(10042, map);
        addTask(request, this);
    }

    /**
     * 发送消息
     */
    private void sendMessage() {
        String str = contentEdit.getText().toString().trim();
        if (str.length() <= 0) {
            Utils.showToast(this, R.string.content_cannot_benull);
            return;
        }
        if (str.length() > maxLength) {
            Utils.showToast(this, R.string.content_toomuch);
            return;
        }
        // Only one request at a time; the flag stays set until refresh runs.
        if (!sending) {
            sending = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("aid", aid);
            map.put("fuid", peerUid);
            map.put("buid", replyUid);// 内容接受者ID
            map.put("bnickname", replyNickname); // 内容接受者昵称
            map.put("auid", PreferenceUtils.loadUser(this).getUid()); // 发送站内消息者ID
            map.put("anickname", PreferenceUtils.loadUser(this).getNickname());// 发送站内消息昵称
            map.put("note", str);// 发送内容
            ServiceRequest request = new ServiceRequest(10042, map);
            addTask(request, this);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts the untrimmed text: 53 characters show -3 in red, 50 show 0 in black.
            String str = contentEdit.getText().toString();
            int length = str.length();
            if (length <= maxLength) {
                int remainder = (maxLength - length);
                countView.setTextColor(Color.BLACK);
                countView.setText(String.valueOf(remainder));
            } else {
                int remainder = (maxLength - length);
                countView.setTextColor(Color.RED);
                countView.setText(String.valueOf(remainder));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_nav_right:
                    // Rapid repeat taps are filtered before either send path runs.
                    if (Utils.isFastDoubleClick())
                        return;
                    if (messageInfo != null) {
                        sendReply();
                    } else {
                        sendMessage();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        rightButton = (Button) findViewById(R.id.btn_nav_right);
        rightButton.setBackgroundDrawable(null);

        // title is both the header text and the prefix of the success toast shown in refresh.
        title = getString(R.string.reply);
        leftButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
        titleView.setText(title);
        rightButton.setText(R.string.finish);
        rightButton.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        contentEdit = (EditText) findViewById(R.id.et_share_photo_content);
        countView = (TextView) findViewById(R.id.tv_share_photo_textnum);
        clearView = (ImageView) findViewById(R.id.iv_share_photo_clear);

        contentEdit.addTextChangedListener(textWatcher);
        // The counter starts at the full 50 and the clear icon stays hidden on this screen.
        countView.setText(String.valueOf(maxLength));
        clearView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo_act);

        // Expects extras on the launching Intent; each missing key keeps its default.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("title")) {
            title = bundle.getString("title");
        }
        if (bundle.containsKey("aid")) {
            aid = bundle.getInt("aid");
        }
        if (bundle.containsKey("fuid")) {
            peerUid = bundle.getInt("fuid");
        }
        if (bundle.containsKey("buid")) {
            replyUid = bundle.getInt("buid");
        }
        if (bundle.containsKey("bnickname")) {
            replyNickname = bundle.getString("bnickname");
        }
        if (bundle.containsKey("messageInfo")) {
            // The serializable extra must be a Friendship, or the cast fails.
            messageInfo = (Friendship) bundle.getSerializable("messageInfo");
            title = getString(R.string.reply);
        }
        init();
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
        // Cleared for every answer, including a failed or null one, so the user can send again.
        sending = false;
        int key = (Integer) params[0];
        HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];

        if (map != null) {
            switch (key) {
                case 10042:
                    int ret = (Integer) map.get(NetConfig.StatusCodeKey);
                    // Success is status 0 here; the caller receives result code 888 and the screen
                    // closes.
                    if (ret == 0) {
                        Utils.showToast(this, String.format("%s" + getString(R.string.success), title));
                        setResult(888);
                        finish();
                    } else {
                        Utils.showToast(this, (String) map.get(NetConfig.MessageKey));
                    }
                    break;
                default:
                    break;
            }
        }
        RequestDispatcher.unregisterActivity(this);
    }

}
