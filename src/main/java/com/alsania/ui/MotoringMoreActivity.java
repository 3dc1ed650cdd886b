/*
 * Shows the vehicle props owned by one user in a list and lets the viewer use or renew them
 * through server requests. onCreate reads the starting list and the owner uid from the Intent and
 * loads the stored user, then init builds the adapter with an isSelf flag and fetches the list at
 * once with loadGloryUsers. The list, use and renew requests each hand their parsed HashMap to
 * onUserListLoaded, onInteractResult or onPropsLoaded. Those handlers read a status code and a
 * message and swap propList into the adapter. One ButtonClickListener serves both the back button
 * and the card buttons, and each card button carries its AnchorDetail in its view tag.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.VehicleCardAdapter;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.RoomPropsResult;
import com.alsania.domain.UserInfo;
import com.alsania.domain.VehiclePropsParser;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.AnchorDetail;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.DialogWrapper;
import com.alsania.view.LoadingMoreView;

import java.util.ArrayList;
import java.util.HashMap;

public class MotoringMoreActivity extends BaseActivity {
    private Button navLeftButton;
    private TextView navTitleView;
    private VehicleCardAdapter adapter;//适配器
    private ListView userListView;//列表
    private ButtonClickListener buttonListener;
    private UserInfo userInfo;//当前用户信息
    private String emptyText;
    private ImageLoader imageLoader;
    /**
     * Starts as an empty list, but onCreate replaces it with the Intent's "list" extra, which is
     * null when the extra is absent; init shows whichever list is current before the first
     * response arrives.
     */
    private ArrayList<AnchorDetail> propList = new ArrayList<AnchorDetail>();
    /**
     * getIntExtra leaves this at 0 when the "id" extra is missing; every request sends this value
     * as fuid, anchor_uid or uid.
     */
    private int targetUid; //查看座驾所属用户ID
    /**
     * Set to 1 in init only when targetUid equals the stored user's uid; it is passed to
     * VehicleCardAdapter.
     */
    private int isSelf = 0; //是否查看自己的信息

    /**
     * Requests the owner's category-2 props from ProfilePropPath through VehiclePropsParser. The
     * result goes to onUserListLoaded with showMsg false, so a successful load shows no toast.
     * init calls it, and so does onInteractResult for any status other than DefaultCode or -300.
     */
    private void loadGloryUsers() {
        RequestParams params = new RequestParams();
        params.putParam("fuid", targetUid);
        params.putParam("category", 2);
        String requrl = BaseHttpRequest.transform(NetConfig.ProfilePropPath, 0);
        VehiclePropsParser dataParser = new VehiclePropsParser();
        BaseHttpRequest request = new BaseHttpRequest(requrl, params, dataParser, this);
        request.executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> dataMap = (HashMap<Object, Object>) result;
                // A null result is ignored by onUserListLoaded, so a failed request leaves the
                // list as it was.
                onUserListLoaded(dataMap, false);
            }
        });

    }

    /**
     * Shows the given message in a dialog whose positive button opens the product screen through
     * ProductNavigator; onInteractResult uses it only for status -300.
     */
    private void showBuyHint(String message) {
        Utils.showCustomDialog(this, getString(R.string.sweet_hint), message, getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative), getString(R.string.get_money_free), getResources().getColor(
                R.color.custom_dialog_positive), new UserActionListener() {

            @Override
            public void userAction(boolean isOK) {
                if (isOK) {
                    // Returns early when Utils.isFastClick() is true, so only taps it lets through
                    // open the product screen.
                    if (Utils.isFastClick()) {
                        return;
                    }
                    ProductNavigator.openProducts(MotoringMoreActivity.this);
                }
            }
        }, true);
    }

    /**
     * Handles the renew response. DefaultCode reloads props through loadProps, -300 shows the buy
     * hint, and any other code reloads the list through loadGloryUsers. The two reload paths then
     * toast the server message. The map must hold an Integer status code, because unboxing a
     * missing one throws.
     */
    private void onInteractResult(HashMap<Object, Object> dataMap) {
        if (dataMap != null) {
            int statusCode = (Integer) dataMap.get(NetConfig.StatusCodeKey);
            String message = (String) dataMap.get(NetConfig.MessageKey);

            if (statusCode == NetConfig.DefaultCode) {
                loadProps();
            } else if (statusCode == -300) {
                showBuyHint(message);
                // Returning here skips the toast, because the buy-hint dialog already shows the
                // same message.
                return;
            } else {
                loadGloryUsers();//刷新列表
            }
            Utils.showToast(this, message);
        }
    }

    /**
     * 处理座驾列表结果
     *
     * @param dataMap
     * @param showMsg  是否显示提示语
     */
    private void onUserListLoaded(HashMap<Object, Object> dataMap, Boolean showMsg) {
        // With DefaultCode, the "tag" entry replaces propList, and a toast appears only when
        // showMsg is true, as it is for useVehicle. With any other code the current list stays,
        // and the message is always toasted. Both paths add the empty-state footer when the
        // resulting list is null or has no entries.
        if (dataMap != null) {
            int statusCode = (Integer) dataMap.get(NetConfig.StatusCodeKey);
            String message = (String) dataMap.get(NetConfig.MessageKey);
            if (statusCode == NetConfig.DefaultCode) {
                // The previous list object is emptied before the field is pointed at the newly
                // parsed one.
                if (propList != null) {
                    propList.clear();
                }
                propList = (ArrayList<AnchorDetail>) dataMap.get("tag");
                adapter.setData(propList);
                if (showMsg)
                    Utils.showToast(this, message);
                // The footer uses emptyText, which init picks according to whether the viewer is
                // looking at their own vehicles.
                if (propList == null || propList.size() == 0) {
                    //显示空View
                    LoadingMoreView view = new LoadingMoreView(this);
                    userListView.addFooterView(view.inflateView());
                    view.showEmpty(R.drawable.fish_nothing, emptyText, 175);
                }
            } else {
                if (propList == null || propList.size() == 0) {
                    //显示空View
                    LoadingMoreView view = new LoadingMoreView(this);
                    userListView.addFooterView(view.inflateView());
                    view.showEmpty(R.drawable.fish_nothing, emptyText, 175);
                }
                Utils.showToast(this, message);
            }
        }
    }

    /**
     * Fetches the first page of type-2 props for anchor_uid = targetUid, starting at index 0 and
     * asking for 20 records, parsed by RoomPropsResult. The result goes to onPropsLoaded. It is
     * only reached after a renew returns DefaultCode.
     */
    private void loadProps() {
        RequestParams params = new RequestParams();
        params.putParam("anchor_uid", targetUid);
        params.putParam("type", 2);
        params.putParam("startindex", 0);
        params.putParam("recordnum", 20);
        String requrl = BaseHttpRequest.transform("serv_getprop_shall.php", 0);
        RoomPropsResult dataParser = new RoomPropsResult();
        BaseHttpRequest request = new BaseHttpRequest(requrl, params, dataParser, this);
        request.executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> dataMap = (HashMap<Object, Object>) result;
                onPropsLoaded(dataMap);
            }
        });
    }

    /**
     * Sends action 40 for targetUid, using the card's getVisitCount() as admin_pid and getGrade()
     * as status. The reply is parsed as a vehicle list and passed to onUserListLoaded with showMsg
     * true. On success the list is redrawn from the reply and the message is toasted.
     */
    private void useVehicle(AnchorDetail vehiclePropsBean) {
        RequestParams params = new RequestParams();
        params.putParam("admin_pid", vehiclePropsBean.getVisitCount());//admin_pid
        params.putParam("status", vehiclePropsBean.getGrade());//status
        params.putParam("action", 40);//action
        params.putParam("uid", targetUid);//uid
        params.putParam("roomid", 7000000);//roomid
        String requrl = BaseHttpRequest.transform("serv_interact_shall.php", 0);
        VehiclePropsParser dataParser = new VehiclePropsParser();
        BaseHttpRequest request = new BaseHttpRequest(requrl, params, dataParser, this);
        request.executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> dataMap = (HashMap<Object, Object>) result;
                onUserListLoaded(dataMap, true);
            }
        });
    }

    /**
     * Reads the list from the "vehiclePropsBean" key rather than "tag". On failure it only toasts,
     * and unlike onUserListLoaded it adds no empty-state footer.
     */
    private void onPropsLoaded(HashMap<Object, Object> dataMap) {
        if (dataMap != null) {
            int statusCode = (Integer) dataMap.get(NetConfig.StatusCodeKey);
            String message = (String) dataMap.get(NetConfig.MessageKey);
            if (statusCode == NetConfig.DefaultCode) {
                adapter.notifyDataSetChanged();
                propList = (ArrayList<AnchorDetail>) dataMap.get("vehiclePropsBean");
                adapter.setData(propList);
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    //座驾续费
    private void renewVehicle(AnchorDetail vehicle) {
        // Buys through BuyPropPath with type 2 and used 2. The card's getLiveStatus() is sent as
        // admin_pid, and targetUid is sent as both fuid and uid. The response goes to
        // onInteractResult.
        RequestParams params = new RequestParams();
        params.putParam("admin_pid", vehicle.getLiveStatus());
        params.putParam("fuid", targetUid);
        params.putParam("uid", targetUid);
        params.putParam("type", 2);
        params.putParam("used", 2);
        params.putParam("roomid", 7000000);
        String requrl = BaseHttpRequest.transform(NetConfig.BuyPropPath, 0);
        VehiclePropsParser dataParser = new VehiclePropsParser();
        BaseHttpRequest request = new BaseHttpRequest(requrl, params, dataParser, this);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                @SuppressWarnings("unchecked")
                HashMap<Object, Object> dataMap = (HashMap<Object, Object>) result;
                onInteractResult(dataMap);
            }
        });
    }

    //显示续费对话框
    public void showRenewDialog(final AnchorDetail propsBean) {
        // Fills the show_prop_dialog layout from the AnchorDetail getters as they stand: getIntro
        // as the image URL, getSignature as the name, getReplayId and getMemberNum as the two
        // prices, and getBanner as the description.
        final DialogWrapper dialog = new DialogWrapper();
        View view = View.inflate(this, R.layout.show_prop_dialog, null);
        ImageView propImage = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        String url = propsBean.getIntro();
        imageLoader.displayImage(url, propImage);
        ((TextView) view.findViewById(R.id.tv_content)).setText(propsBean.getSignature());//名字
        TextView tv_renewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        TextView buygoldprice = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        buygoldprice.setText("购买价格" + propsBean.getReplayId() + "/个");
        tv_renewals.setText("续费价格" + propsBean.getMemberNum() + "/个");
        ((TextView) view.findViewById(R.id.show_prop_descr)).setText(propsBean.getBanner());//简介
        Button bt_buy = (Button) view.findViewById(R.id.bt_buy);//续费按钮
        //点击续费按钮.询问框
        bt_buy.setText("续费");
        // Asks for confirmation in a second dialog. Both answers close the prop dialog, and only
        // the positive one sends the renew request.
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that Utils.isFastClick() flags are dropped, both here and in the confirm
                // dialog's answers below.
                if (Utils.isFastClick()) {
                    return;
                }
                Utils.showCustomDialog(MotoringMoreActivity.this, null, getString(R.string.dialog_text_ask_renew), getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                        getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                            @Override
                            public void userAction(boolean isOK) {
                                if (isOK) {
                                    if (Utils.isFastClick()) {
                                        return;
                                    }
                                    dialog.cancel();
                                    renewVehicle(propsBean);
                                } else {
                                    if (Utils.isFastClick()) {
                                        return;
                                    }
                                    dialog.cancel();
                                }
                            }
                        }, true);
            }
        });
        // The close icon only dismisses the prop dialog and sends nothing.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.showDialogWithOffset(this, view, 1f, Gravity.CENTER, R.style.anim_sclae_inout_style);
    }

    /**
     * Created once in onCreate before init, because init hands the same instance to the back
     * button and to the adapter. Card buttons must carry their AnchorDetail as the view tag, since
     * the casts below rely on it.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both use buttons send the same useVehicle request for the tagged card.
                case R.id.user_card_motoring_use1:
                    useVehicle((AnchorDetail) v.getTag());
                    break;
                case R.id.user_card_motoring_use2:
                    useVehicle((AnchorDetail) v.getTag());
                    break;
                case R.id.btn_nav_left:
                    finish();
                    break;
                // The two cancleuser buttons open the renew dialog, unless
                // ArmyDialogs.checkPatriarchalMode returns true, in which case the tap does
                // nothing more.
                case R.id.user_card_motoring_cancleuser2:
                case R.id.user_card_motoring_cancleuser1:
                    if (ArmyDialogs.checkPatriarchalMode(MotoringMoreActivity.this)) {
                        return;
                    }
                    showRenewDialog((AnchorDetail) v.getTag());
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Left empty because every result on this screen arrives in a RequestListener callback.
     */
    @Override
    public void refresh(Object... param) {

    }

    /**
     * Needs buttonListener and userInfo to be set already, as onCreate does, because they are read
     * here.
     */
    @Override
    public void init() {
        //标题
        navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        navTitleView = (TextView) findViewById(R.id.tv_nav_title);
        navTitleView.setText("座驾");
        navTitleView.setSelected(true);
        navLeftButton.setOnClickListener(buttonListener);
        userListView = (ListView) findViewById(R.id.lv_glory_user);
        // If the stored user is null, this comparison throws, so onCreate must load the user
        // first.
        if (targetUid == userInfo.getUid()) {
            emptyText = "您还木有炫酷的座驾呢~";
            isSelf = 1;
        } else {
            emptyText = "TA还木有炫酷的座驾呢~";
        }
        adapter = new VehicleCardAdapter(this, isSelf, buttonListener);
        userListView.setAdapter(adapter);
        // Shows the Intent's list right away; loadGloryUsers then replaces it with the server's
        // list.
        adapter.setData(propList);
        loadGloryUsers();

    }

    /**
     * Sets the content view before init looks up views. It also reads the extras and creates the
     * image loader, user and listener that init uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.motoring_more_layout);
        Intent intent = getIntent();
        propList = (ArrayList<AnchorDetail>) intent.getSerializableExtra("list");// 座驾列表
        targetUid = intent.getIntExtra("id", 0);//查看座驾所属用户
        imageLoader = ImageLoader.getInstance(this);
        userInfo = PreferenceUtils.loadUser(this);
        buttonListener = new ButtonClickListener();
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
}
