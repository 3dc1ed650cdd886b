/*
 * Lists ShowInfo rows with an optional follow button and turns taps into profile launches or
 * follow and unfollow requests. getView binds each row and stores the uid, position and item as
 * view tags. itemClickListener reads them back and acts on the tapped view's id. A follow tap
 * derives a mode from the row's relation and calls requestFollow, which records position and mode
 * in fields. handleFollowResponse later uses both to move the row's relation to its new value
 * locally, and the requesting flag limits the adapter to one pending request.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.LoginInfoParser;
import com.alsania.domain.ShowInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class PraiseAdapter extends BaseAdapter {
    ImageLoader imageLoader;
    private Activity activity;
    /**
     * When false, the follow button is neither shown nor given the click listener, so no follow
     * request can start from a row.
     */
    private boolean showFollow;
    private List<ShowInfo> items;
    /**
     * Set when a follow request is sent and cleared in its callback; follow taps made in between
     * are dropped.
     */
    private boolean requesting = false;

    /**
     * Row and mode of the pending request, read by handleFollowResponse. Both stay fixed while
     * requesting is true.
     */
    private int position;
    private int mode;

    public PraiseAdapter(Activity activity, List<ShowInfo> items, Object object, boolean showFollow) {
        this.activity = activity;
        this.items = items;
        this.showFollow = showFollow;
        // The activity is the only context here: it serves image loading, inflation, the HTTP
        // request and profile launches.
        imageLoader = ImageLoader.getInstance(this.activity);//创建图片加载对象
    }

    /**
     * Position and mode are stored after the busy check, so a tap made while a request is pending
     * is ignored and the pending response is applied to the row and mode it was sent for.
     */
    public void requestFollow(int mode,int fuid,int position){
        if (requesting) {
            return;
        }
        this.position = position;
        this.mode = mode;
        requesting = true;

        //请求服务器
        RequestParams params = new RequestParams();
        params.putParam("fuid", fuid);
        params.putParam("type", mode);
        String url = BaseHttpRequest.transform(NetConfig.UpdateFriendshipLegacyPath, 0);
        LoginInfoParser parser = new LoginInfoParser();
        // The activity doubles as the request's context.
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, activity);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object response) {
                requesting = false;
                // LoginInfoParser produces the HashMap this cast expects; handleFollowResponse
                // returns when it is null.
                HashMap<Object, Object> result = (HashMap<Object, Object>) response;
                handleFollowResponse(result);
            }
        });
    }

    //取消关注，关注
    private void handleFollowResponse(HashMap<Object,Object> result){
        if (result == null) {
            return;
        }
        requesting = false;

        // DefaultCode or -770 counts as success. On any other code the row is left alone, but the
        // server message is still shown at the end.
        int statuscode = (Integer) result.get(NetConfig.StatusCodeKey);
        String message = (String) result.get(NetConfig.MessageKey);
        if(statuscode == NetConfig.DefaultCode || statuscode == -770){
            // The new relation is computed locally from the old one and the mode, not read from
            // the response. Mode 1 moves 0 to 2 and 1 to 3, mode 2 moves 2 to 0 and 3 to 1, and
            // any other pair keeps its value. For example, a row at 1 sent with mode 1 becomes 3
            // and then draws the friend image.
            int relation = items.get(position).getRelation();//关注状态
            switch (mode) {
                case 1://关注
                    if (relation == 1) {
                        relation = 3;
                    } else {
                        if (relation == 0) {
                            relation = 2;
                        }
                    }
                    break;
                case 2:
                    if(relation == 3){
                        relation = 1;
                    }else{
                        if(relation==2){
                            relation = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
            items.get(position).setRelation(relation);
            notifyDataSetChanged();
        }
        // Shown on both success and failure once a result was parsed.
        Utils.showToast(activity,message);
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
        return position;
    }

    private class ViewHolder {
        public LinearLayout userLayout;
        ImageView avatar;
        ImageView attentionLevel;
        TextView nickname;
        TextView genderAge;
        TextView signature;
        Button followButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.relation_lv_prase_item, null);
            holder.userLayout = (LinearLayout)convertView.findViewById(R.id.ll_search_user);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
            holder.attentionLevel = (ImageView)convertView.findViewById(R.id.iv_attention_level);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
            holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
            holder.signature = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
            holder.followButton = (Button)convertView.findViewById(R.id.iv_both_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShowInfo item = items.get(position);

        // AvatarListener replaces the default binding, so the loaded bitmap passes through
        // Utils.getRoundedBitmap before display.
        imageLoader.displayImage(item.getAvatar(), holder.avatar, new AvatarListener(holder.avatar));//加载头像
        imageLoader.displayImage(item.getLevelUrl(), holder.attentionLevel);//加载魅力等级

        holder.avatar.setTag(R.id.audio_play,item.getUid());
        holder.userLayout.setTag(item.getUid());
        holder.userLayout.setOnClickListener(itemClickListener);
        convertView.setOnClickListener(itemClickListener);

        if (showFollow) {
            holder.followButton.setVisibility(View.VISIBLE);
            // Relation 0 or 1 draws the not-followed background, 2 the followed one and 3 the
            // friend image; itemClickListener uses the same split to choose the mode.
            if (item.getRelation() == 0 || item.getRelation() == 1) {
                holder.followButton.setBackgroundResource(R.drawable.usercard_no_focus_on);
            } else {
                if (item.getRelation() == 2) {
                    holder.followButton.setBackgroundResource(R.drawable.usercard_focused_on);
                } else {
                    if (item.getRelation() == 3) {
                        holder.followButton.setBackgroundResource(R.drawable.friend_relation_image);
                    }
                }
            }
            holder.followButton.setOnClickListener(itemClickListener);
            // The position goes under the iv_both_follow key and the item under btn_chatting,
            // which itemClickListener reads; without the item tag a follow tap does nothing.
            holder.followButton.setTag(R.id.iv_both_follow,position);
            holder.followButton.setTag(R.id.btn_chatting,item);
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
     * Holds the target ImageView and sets a rounded copy of each delivered bitmap on it. Errors
     * are ignored, so the view keeps whatever it already shows.
     */
    public class AvatarListener implements ImageLoader.ImageListener {

        private ImageView avatarView;

        public AvatarListener(ImageView avatarView) {
            this.avatarView = avatarView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            avatarView.setImageBitmap(Utils.getRoundedBitmap(container.getBitmap(),
                    0.0f));
        }

    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //得到位置
            int position = v.getTag(R.id.iv_both_follow) == null ? 0 : (int)v.getTag(R.id.iv_both_follow);
            ShowInfo item = v.getTag(R.id.btn_chatting) == null ? null : (ShowInfo) v.getTag(R.id.btn_chatting);
            switch(v.getId()){
                case R.id.iv_both_follow://关注
                    if (item == null) {
                        return;
                    }
                    int isMod = 0;
                    // Relation 0 or 1 sends mode 1, and anything else sends mode 2. For example,
                    // relation 2 sends mode 2, and a successful response then sets it to 0.
                    if (item.getRelation() != 0
                            && item.getRelation() != 1) {
                        isMod = 2;
                    } else {
                        isMod = 1;
                    }
                    requestFollow(isMod,item.getUid(),position);
                    break;
                case R.id.iv_relation_prase_avatar://个人信息
                    if(item == null){
                        return;
                    }
                    Intent intent1 = new Intent(activity,CardActivity.class);
                    intent1.putExtra("id",item.getUid());
                    activity.startActivity(intent1);
                    break;
                case R.id.ll_search_user:
                    Intent intent = new Intent(activity,CardActivity.class);
                    // The plain tag on ll_search_user holds the uid, unboxed for CardActivity's id
                    // extra.
                    intent.putExtra("id", (int) v.getTag());
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };


}
