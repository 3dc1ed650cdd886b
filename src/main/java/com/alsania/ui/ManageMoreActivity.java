/*
 * Shows a list of AnchorDetail cards and lets the viewer enter a card's room or cancel it, then
 * keeps the list in step with the server. onCreate first reads the "list" and "id" extras and the
 * stored user, and only then calls init, because init needs all of them. init shows the cards from
 * the intent at once and then calls loadGroupList; handleRoomsResponse replaces them with the
 * server's list. A single ActionClickListener serves the back button and the adapter's row
 * buttons. A cancel runs cancelManager, and when its reply succeeds, handleCancelResponse calls
 * loadGroupList again.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.CardShowManageAdapter;
import com.alsania.domain.ManageRoomsResult;
import com.alsania.domain.RoomPropsResult;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.AnchorDetail;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 展示更多场控的页面
 */
public class ManageMoreActivity extends BaseActivity {


    private ListView listView;

    private Button backButton;
    private TextView titleView;
    /**
     * One instance is handed to both the back button and the adapter, and it picks its action from
     * the clicked view's id.
     */
    private ManageMoreActivity.ActionClickListener listener;

    /**
     * Holds the intent's list until a successful server reply replaces it; getSerializableExtra
     * gives null when "list" is absent.
     */
    private ArrayList<AnchorDetail> cards = new ArrayList<AnchorDetail>();
    private UserInfo user;
    /**
     * Comes from the "id" extra and defaults to 0; it is sent as "fuid" and compared with the
     * stored user's id in init.
     */
    private int userId;
    private CardShowManageAdapter adapter;
    /**
     * Stays 0 unless the page belongs to the logged-in user, in which case init sets it to 1
     * before building the adapter.
     */
    private int ownPageMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motoring_more_layout);
        Intent intent = getIntent();
        cards = (ArrayList<AnchorDetail>) intent.getSerializableExtra("list");
        userId = intent.getIntExtra("id", 0);
        user = PreferenceUtils.loadUser(ManageMoreActivity.this);
        listener = new ManageMoreActivity.ActionClickListener();
        // Must run after the fields above are set, since init reads userId, user, cards and
        // listener.
        init();
    }

    /**
     * 加载数据
     */
    private void loadGroupList() {
        // Asks ProfilePropPath for the cards of userId with category 1 and parses the reply with
        // RoomPropsResult; init and a successful cancel both call it.
        com.alsania.http.RequestParams rp = new com.alsania.http.RequestParams();
        rp.putParam("fuid", userId);
        rp.putParam("category", 1);
        String url = com.alsania.http.BaseHttpRequest.transform(NetConfig.ProfilePropPath, 0);
        RoomPropsResult room = new RoomPropsResult();
        BaseHttpRequest httpRequest = new com.alsania.http.BaseHttpRequest(url, rp, room, this);
        httpRequest.executeTextDefault(new RequestListener() {
            public void onRequestFinish(BaseHttpRequest request, Object obj) {
                // The reply arrives as a HashMap, which is passed on whole so handleRoomsResponse
                // can check its status.
                HashMap hashMap = (HashMap) obj;
                handleRoomsResponse(hashMap);
            }
        });
    }

    /**
     * 进入直播间
     */
    private void enterRoom(AnchorDetail card) {
        // Passes the card's getSex(), getVerifiedReason() and getExtras() values to
        // launchRoomWithMap unchanged.
        AudioShowActivity.launchRoomWithMap(this, card.getSex(), card.getVerifiedReason(), card.getExtras());
    }

    private void cancelManager(AnchorDetail card) {
        com.alsania.http.RequestParams rp = new com.alsania.http.RequestParams();
        // Sends the same value twice, once with a trailing comma: if getSex() returns 123,
        // roomid_arr is "123," and roomid is 123.
        rp.putParam("roomid_arr", card.getSex() + ",");
        rp.putParam("roomid", card.getSex());
        rp.putParam("action", 45);
        String url = com.alsania.http.BaseHttpRequest.transform("serv_interact_shall.php", 0);
        ManageRoomsResult room = new ManageRoomsResult();
        BaseHttpRequest httpRequest = new com.alsania.http.BaseHttpRequest(url, rp, room, this);
        // The reply is handled in handleCancelResponse, which reloads the list on success.
        httpRequest.executeTextDefault(new RequestListener() {
            public void onRequestFinish(BaseHttpRequest request, Object obj) {
                HashMap hashMap = (HashMap) obj;
                handleCancelResponse(hashMap);
            }
        });
    }

    /*
     * 处理直播间场控
     */
    private void handleRoomsResponse(HashMap<Object, Object> hashMap) {
        // A null map leaves the current cards and footer unchanged.
        if (hashMap == null)
            return;
        int code = (Integer) hashMap.get(NetConfig.StatusCodeKey);
        String msg = (String) hashMap.get(NetConfig.MessageKey);
        if (code == NetConfig.DefaultCode) {
            adapter.notifyDataSetChanged();
            // On success the server list replaces the intent's list both in this field and in the
            // adapter.
            cards = (ArrayList<AnchorDetail>) hashMap.get("manageRoomsBean");
            adapter.setCards(cards);
            if (cards == null || cards.size() == 0) {
                // When the reply holds no cards, a footer is added that shows an image and a
                // message about having no such role yet.
                LoadingMoreView footer = new LoadingMoreView(this);
                listView.addFooterView(footer.inflateView());
                footer.showEmpty(R.drawable.fish_nothing, "您还木有成为其他人的场控呢~", 175);

            }
        } else {
            // On failure the cards already shown stay; the empty footer appears only when nothing
            // was shown before, and the server message is always displayed.
            if (cards == null || cards.size() == 0) {
                LoadingMoreView footer = new LoadingMoreView(this);
                listView.addFooterView(footer.inflateView());
                footer.showEmpty(R.drawable.fish_nothing, "您还木有成为其他人的场控呢~", 175);

            }
            Utils.showMessage(this, msg);
        }
    }

    /**
     * 处理取消场控
     *
     * @param hashMap
     */
    protected void handleCancelResponse(HashMap<Object, Object> hashMap) {
        if (hashMap == null)
            return;
        int code = (Integer) hashMap.get(NetConfig.StatusCodeKey);
        String msg = (String) hashMap.get(NetConfig.MessageKey);
        // Success is checked against the literal 0 here; it triggers a full reload so the
        // cancelled card disappears.
        if (code == 0) {
            loadGroupList();
        } else {
            Utils.showMessage(this, msg);
        }
    }

    /*
     * 重写父类方法(non-Javadoc)
     * @see com.alsania.ui.BaseActivity#refresh(java.lang.Object[])
     */
    @Override
    public void refresh(Object... params) {
    }

    /*
     * 初始化(non-Javadoc)
     * @see com.alsania.ui.BaseActivity#init()
     */
    @Override
    public void init() {
        // setContentView must already have run, or these lookups return null.
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText("场控");
        titleView.setSelected(true);
        backButton.setOnClickListener(listener);
        listView = (ListView) findViewById(R.id.lv_glory_user);

        // Viewing one's own page sets ownPageMode to 1, which the adapter receives to change its row
        // behaviour; the user loaded in onCreate must not be null.
        if (userId == user.getUserId()) {
            ownPageMode = 1;
        }
        // The adapter gets the listener, so the row buttons it builds send their clicks to
        // ActionClickListener with the card set as the view tag.
        adapter = new CardShowManageAdapter(this, ownPageMode, listener);
        listView.setAdapter(adapter);
        // Shows the intent's cards right away; loadGroupList then replaces them when the reply
        // succeeds.
        adapter.setCards(cards);
        loadGroupList();
    }

    /**
     * 监听器
     */
    private class ActionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Set only by the row cases, which read it from the clicked view's tag; the adapter
            // must have tagged that view with an AnchorDetail.
            AnchorDetail card=null;
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();

                    break;
                // Both use ids lead to enterRoom.
                case R.id.user_card_motoring_use1:
                case R.id.user_card_motoring_use2:
                    card = (AnchorDetail) v.getTag();
                    enterRoom(card);
                    break;
                // Both cancel ids lead to cancelManager.
                case R.id.user_card_motoring_cancleuser1:
                case R.id.user_card_motoring_cancleuser2:
                    card = (AnchorDetail) v.getTag();
                    cancelManager(card);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
