/*
 * Feeds a list of ShowInfo rows to an AdapterView and turns row taps into profile launches or
 * relationship requests to the server. getView binds each row and stores positions, uids and items
 * as view tags. One shared clickListener reads those tags back and acts on the tapped view's id.
 * Subscribe taps go through requestSubscribe and handleSubscribeResponse, and follow taps through
 * changeFollow and requestRelationChange. Both paths share the requesting flag and the position
 * field, so one request runs at a time and its response updates the row recorded when it was sent.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.LoginInfoParser;
import com.alsania.domain.ShowInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.config.ImageLoadHelper;
import com.alsania.net.NetConfig;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FollowAdapter extends BaseAdapter {
    /**
     * Rows are read by index, and the response handlers change entries in place before
     * notifyDataSetChanged redraws them.
     */
    private List<ShowInfo> items;
    private Context context;
    /**
     * The activity is only used to start CardActivity; context serves inflation, resources, image
     * loading and the HTTP requests.
     */
    private Activity activity;
    /**
     * When false, getView never shows the subscribe and follow controls and never attaches the
     * click listener to them, so neither request can start from a row.
     */
    private boolean showSubscribe;
    /**
     * A single in-flight guard shared by both request paths. It is set when a request starts and
     * cleared in the response callback, and while it is true further follow or subscribe taps are
     * dropped.
     */
    private boolean requesting = false;

    /**
     * The index of the row the pending request belongs to. The response handlers read this field
     * rather than a captured position, so it only changes after the busy check passes.
     */
    private int position;

    public FollowAdapter(Activity activity, Context context, List<ShowInfo> items, boolean showSubscribe) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.showSubscribe = showSubscribe;
    }

    /**
     * Posts fuid and type to the friendship endpoint and expects a JSON object back. On success
     * the server's relation value replaces the row's own; otherwise only the server message is
     * shown.
     */
    private void requestRelationChange(int fuid,final int type) {
        if (requesting) {
            return;
        }
        requesting = true;
        RequestParams params = new RequestParams();
        params.putParam("fuid", fuid);
        params.putParam("type", type);
        String url = BaseHttpRequest.transform(NetConfig.UpdateFriendshipLegacyPath, 0);
        ResponseParser parser = new ResponseParser(1);
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, context);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest http, Object data) {
                // Cleared before the type check so that every finished request, even one whose
                // data is not a JSONObject, unblocks later taps.
                requesting = false;
                JSONObject responseJson = null;
                if (data instanceof JSONObject) {
                    responseJson = (JSONObject) data;
                    int statuscode = responseJson.optInt("statuscode");
                    String message = responseJson.optString("message");
                    // A nonzero statuscode or a missing data object counts as failure: the message
                    // is shown and the row keeps its old relation.
                    if (statuscode != 0 || responseJson.optJSONObject("data") == null) {
                        Utils.showTimedToast(message, 3000);
                        return;
                    }
                    Utils.showTimedToast(message,3000);
                    responseJson = responseJson.optJSONObject("data");
                    // Writes to the row at the shared position that changeFollow set before
                    // sending, then redraws so the follow label matches the new relation.
                    items.get(position).setRelation(responseJson.optInt("relation"));
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Applies a parsed subscribe response to the row at position. It returns quietly when no
     * result was parsed or the list no longer has that row.
     */
    private void handleSubscribeResponse(HashMap<Object, Object> result){
        if (items == null || items.size() <= position) {
            return;
        }
        if (result == null) {
            return;
        }
        requesting = false;
        // Both NetConfig.DefaultCode and -770 are handled as success; any other code leaves the
        // row unchanged and shows no message.
        int statuscode = (Integer) result.get(NetConfig.StatusCodeKey);
        if(statuscode == NetConfig.DefaultCode || statuscode == -770){
            // Only 1 and 0 update the row and show a toast; another value still triggers a redraw
            // with the old state.
            int isSubscribe = (Integer) result.get("isSubscribe");
            if (isSubscribe == 1) {
                items.get(position).setIsSubscribe(1);
                Utils.showTimedToast(context.getResources().getString(R.string.subscribe_anchor_opening_reminder_success), 3000);
            } else if (isSubscribe == 0) {
                items.get(position).setIsSubscribe(0);
                Utils.showTimedToast(context.getResources().getString(R.string.unsubscribe_anchor_opening_reminder_success), 3000);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The position is stored only when the request is not dropped as busy.
     */
    public void requestSubscribe(int type, int fuid, int position, boolean subscribe){
        if (requesting) {
            return;
        }
        requesting = true;
        this.position = position;

        //请求服务器
        RequestParams params = new RequestParams();
        params.putParam("fuid", fuid);
        params.putParam("type", type);
        // The boolean becomes a subscribe parameter of 1 or 0. The click listener passes false
        // when the row is already subscribed, so each tap toggles the state.
        if (subscribe) {
            params.putParam("subscribe", 1);
        } else {
            params.putParam("subscribe", 0);
        }
        String url = BaseHttpRequest.transform(NetConfig.UpdateFriendshipLegacyPath, 0);
        // LoginInfoParser turns the reply into the HashMap that the callback casts and hands to
        // handleSubscribeResponse.
        LoginInfoParser parser = new LoginInfoParser();
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, context);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object response) {
                requesting = false;
                HashMap<Object, Object> result = (HashMap<Object, Object>) response;
                handleSubscribeResponse(result);
            }
        });
    }

    public void changeFollow(int position, ShowInfo item){
        if (requesting) {
            return;
        }
        // Stored before requestRelationChange is called; its own busy check cannot fail here,
        // because this method already returned when requesting was set.
        this.position = position;
        int  isMod;
        // Uses the same test getView uses for the label: rows drawn as followed (relation 2 or 3)
        // send type 2, and all others send 1. For example, relation 0 sends 1 and relation 3 sends
        // 2.
        if (item.getRelation() != 2
                && item.getRelation() != 3) {
            isMod = 1;
        } else {
            isMod = 2;
        }
        requestRelationChange(item.getUid(), isMod);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when rows are inserted or removed.
        return position;
    }

    /**
     * Caches the row's child views on the inflated view's tag so that rebinding a recycled row
     * skips findViewById.
     */
    private class FollowHolder {
        public LinearLayout userLayout;
        ImageView avatar;
        ImageView attentionLevel;
        TextView nickname;
        TextView genderAge;
        TextView signature;
        LinearLayout followLayout;
        ImageView followIcon;
        TextView followText;
        LinearLayout subscribeLayout;
        ImageView subscribeIcon;
        TextView subscribeText;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FollowHolder holder = null;
        // A null convertView means a new row: inflate the layout, look up the children once and
        // keep them in the tag. Otherwise the holder stored earlier is reused.
        if (convertView == null) {
            holder = new FollowHolder();
            convertView = View.inflate(context, R.layout.relation_lv_follow_item, null);
            holder.userLayout = (LinearLayout)convertView.findViewById(R.id.ll_search_user);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
            holder.attentionLevel = (ImageView)convertView.findViewById(R.id.iv_attention_level);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
            holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
            holder.signature = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
            holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_follow_status);
            holder.followText = (TextView) convertView.findViewById(R.id.tv_follow_status);
            holder.followLayout = (LinearLayout) convertView.findViewById(R.id.ll_follow);
            holder.subscribeIcon = (ImageView) convertView.findViewById(R.id.iv_subscribe_status);
            holder.subscribeText = (TextView) convertView.findViewById(R.id.tv_subscribe_status);
            holder.subscribeLayout = (LinearLayout) convertView.findViewById(R.id.ll_subscribe);
            convertView.setTag(holder);
        } else {
            holder = (FollowHolder) convertView.getTag();
        }

        ShowInfo item = items.get(position);
        ImageLoadHelper.loadImageCircleNoCache(context, item.getAvatar(),holder.avatar);//加载头像
        ImageLoadHelper.loadImage(context, item.getLevelUrl(), holder.attentionLevel);//加载魅力等级
        // The uid goes on the avatar under the audio_play key and on userLayout as its plain tag.
        // The ll_search_user branch of clickListener reads that plain tag back as the profile id.
        holder.avatar.setTag(R.id.audio_play,item.getUid());
        holder.userLayout.setTag(item.getUid());
        // Both the user area and the whole row go to the shared listener, which acts only on the
        // view ids it handles.
        holder.userLayout.setOnClickListener(clickListener);
        convertView.setOnClickListener(clickListener);

        if (showSubscribe) {

            holder.subscribeLayout.setVisibility(View.VISIBLE);
            holder.subscribeLayout.setOnClickListener(clickListener);
            // Position and item are kept under keyed tags. clickListener reads them with the same
            // keys, falling back to position 0 and a null item when a key is absent.
            holder.subscribeLayout.setTag(R.id.ll_subscribe, position);
            holder.subscribeLayout.setTag(R.id.btn_chatting,item);
            // Subscribe and follow states are redrawn on every bind, because a recycled row still
            // shows the previous row's icons and texts.
            if (item.getIsSubscribe() == 1) {
                holder.subscribeIcon.setImageResource(R.drawable.subscribe_on);//取消订阅
                holder.subscribeText.setText("提醒已开");
            } else {
                holder.subscribeIcon.setImageResource(R.drawable.subscribe_off);//订阅
                holder.subscribeText.setText("提醒关闭");
            }

            holder.followLayout.setVisibility(View.VISIBLE);
            holder.followLayout.setOnClickListener(clickListener);
            // The follow control keeps its position as the plain tag, which the ll_follow branch
            // reads to fetch the row from items.
            holder.followLayout.setTag(position);
            if (item.getRelation() != 2 && item.getRelation() != 3) {
                holder.followIcon.setImageResource(R.drawable.follow);
                holder.followText.setText("未关注");
            } else {
                holder.followIcon.setImageResource(R.drawable.unfollow);
                holder.followText.setText("已关注");
            }
        }

        //设置性别
        holder.genderAge.setBackgroundResource(item.getGender() == 1 ? R.drawable.male_age : R.drawable.female_age);//设置背景为男性或女性
        holder.nickname.setText(item.getNickname());//设置昵称
        holder.signature.setText(item.getIntro());
        //传递item给点击事件
        holder.avatar.setTag(R.id.btn_chatting,item);
        return convertView;
    }

    /**
     * Shared by every row: the tapped view's id picks the action, and tags written by getView
     * identify the row.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //得到位置
            int position = v.getTag(R.id.ll_subscribe) == null ? 0 : (int)v.getTag(R.id.ll_subscribe);
            ShowInfo item = v.getTag(R.id.btn_chatting) == null ? null : (ShowInfo)v.getTag(R.id.btn_chatting);
            switch(v.getId()){
                case R.id.ll_subscribe://订阅
                    if (item == null) {
                        return;
                    }
                    // Rows whose canSubscribe is not 1 only get a toast, and no request is sent.
                    if (item.getCanSubscribe() != 1) {
                        Utils.showTimedToast(context.getResources().getString(R.string.can_notsubscribe_anchor_opening_reminder_success), 3000);
                        return;
                    }
                    boolean isSbuscribe = true;
                    if (item.getIsSubscribe() == 1) {// 已经订阅,再次点击变为取消订阅
                        isSbuscribe = false;
                    }
                    // Type 5 is always used for subscription requests; the target state is the
                    // opposite of the row's current isSubscribe.
                    requestSubscribe(5, item.getUid(), position, isSbuscribe);
                    break;
                case R.id.ll_follow:
                    // The item is taken from items at the plain-tag position, because the follow
                    // control carries no item tag.
                    int positionTag = (int)v.getTag();
                    item = items.get(positionTag);
                    changeFollow(positionTag, item);
                    break;
                case R.id.iv_relation_prase_avatar://个人信息
                    if(item == null){
                        return;
                    }
                    Intent intent1 = new Intent(context, CardActivity.class);
                    intent1.putExtra("id",item.getUid());
                    activity.startActivity(intent1);
                    break;
                case R.id.ll_search_user:
                    Intent intent = new Intent(context, CardActivity.class);
                    // The plain tag on ll_search_user is the uid set in getView, unboxed to an int
                    // for CardActivity's id extra.
                    intent.putExtra("id", (int) v.getTag());
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

}
