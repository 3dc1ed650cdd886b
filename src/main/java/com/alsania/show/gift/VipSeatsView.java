/*
 * Drives the three top-gift seats of a live room. createView inflates the layout and binds the
 * seat views, so it must run before any other method. parseGiftRank turns the "giftRank" JSON into
 * entries, redraws the seats through updateRankList, and asks the fragment to show its info for a
 * while when the ranking changed. Each seat keeps its entry as a view tag, which SeatClickListener
 * reads to open a user card. showSaluteImages fetches per-seat backgrounds through PictureLoader
 * and Glide, and setSeatsShown slides the whole panel in or out.
 */
package com.alsania.show.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.ContactEntry;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PictureLoader;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipSeatsView {
    private YJLiveShowFragment fragment;
    private Context context;
    private AudioShowActivity activity;
    private View rootView;
    private ConstraintLayout container;
    private RelativeLayout championLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    private ImageView championAvatar;
    private ImageView secondAvatar;
    private ImageView thirdAvatar;
    private TextView championGiftNum;
    private TextView secondGiftNum;
    private TextView thirdGiftNum;
    private TextView championGiftName;
    private TextView secondGiftName;
    private TextView thirdGiftName;
    /**
     * Holds the last ranking parsed, so each new one can be compared with it; it starts empty.
     */
    private List<ContactEntry> giftRankList = new ArrayList<>();
    private SeatClickListener clickListener;

    public VipSeatsView(AudioShowActivity activity,YJLiveShowFragment fragment) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.fragment = fragment;
        clickListener = new SeatClickListener();
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Glide loads the URL into a target that sets the drawable as the view's background, or the
     * default resource when the drawable is null.
     */
    private void loadBackground(String url, View view, int defRes,String localPath) {
        com.bumptech.glide.request.target.SimpleTarget target = com.bumptech.glide.Glide.with(ShowSelfApp.getAppContext()).load(url).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                if(resource != null) {
                    view.setBackgroundDrawable(resource);
                }else{
                    view.setBackgroundResource(defRes);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void updateRankList(List<ContactEntry> list) {
        championLayout.setTag(null);
        secondLayout.setTag(null);
        thirdLayout.setTag(null);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        ImageLoader.getInstance(context).displayImage(list.get(i).getKey(), championAvatar);
                        championLayout.setTag(list.get(i));
                        championGiftName.setText(list.get(i).getName());
                        championGiftNum.setVisibility(View.VISIBLE);
                        championGiftNum.setText(list.get(i).getKind() + "");
                        break;
                    case 1:
                        ImageLoader.getInstance(context).displayImage(list.get(i).getKey(), secondAvatar);
                        secondLayout.setTag(list.get(i));
                        secondGiftName.setText(list.get(i).getName());
                        secondGiftNum.setVisibility(View.VISIBLE);
                        secondGiftNum.setText(list.get(i).getKind() + "");
                        break;
                    case 2:
                        ImageLoader.getInstance(context).displayImage(list.get(i).getKey(), thirdAvatar);
                        thirdLayout.setTag(list.get(i));
                        thirdGiftName.setText(list.get(i).getName());
                        thirdGiftNum.setVisibility(View.VISIBLE);
                        thirdGiftNum.setText(list.get(i).getKind() + "");
                        break;
                }
            }
        }

        if (championLayout.getTag() == null) {
            championAvatar.setImageResource(R.drawable.salute_list_bg1);
            championLayout.setTag(null);
            championGiftName.setText(R.string.big_gift_rank);
        }
        if (secondLayout.getTag() == null) {
            secondAvatar.setImageResource(R.drawable.salute_list_bg2);
            secondLayout.setTag(null);
            secondGiftName.setText(R.string.big_gift_rank);
        }
        if (thirdLayout.getTag() == null) {
            thirdAvatar.setImageResource(R.drawable.salute_list_bg3);
            thirdLayout.setTag(null);
            thirdGiftName.setText(R.string.big_gift_rank);
        }
    }

    /**
     * An empty stored list never counts as equal, so the first ranking received is always treated
     * as a change. Otherwise the lists match only with equal size and isSameAs true at each index
     * in order.
     */
    private boolean isSameRankList(List<ContactEntry> compared, List<ContactEntry> temp) {
        if (compared.size() == 0) {
            return false;
        }
        if (compared.size() != temp.size()) {
            return false;
        }
        for (int i = 0; i < compared.size(); i++) {
            if (!compared.get(i).isSameAs(temp.get(i))) {
                return false;
            }
        }
        return true;
    }

    private void bindViews() {
        // The root layout is the container itself, hidden until setSeatsShown(true).
        container = (ConstraintLayout) rootView;
        container.setVisibility(View.GONE);
        championLayout = (RelativeLayout) findView(R.id.rl_champion);
        secondLayout = (RelativeLayout) findView(R.id.rl_secondplace);
        thirdLayout = (RelativeLayout) findView(R.id.rl_thirdplace);
        // All three seats share one listener, which tells them apart by view id.
        championLayout.setOnClickListener(clickListener);
        secondLayout.setOnClickListener(clickListener);
        thirdLayout.setOnClickListener(clickListener);
        championAvatar = (ImageView) findView(R.id.iv_loaderchampion);
        secondAvatar = (ImageView) findView(R.id.iv_loadersecondplace);
        thirdAvatar = (ImageView) findView(R.id.iv_loaderthirdplace);
        championGiftNum = (TextView) findView(R.id.tv_champion_giftnum);
        secondGiftNum = (TextView) findView(R.id.tv_secondplace_giftnum);
        thirdGiftNum = (TextView) findView(R.id.tv_thirdplace_giftnum);
        championGiftName = (TextView) findView(R.id.tv_champion_giftname);
        secondGiftName = (TextView) findView(R.id.tv_secondplace_giftname);
        thirdGiftName = (TextView) findView(R.id.tv_thirdplace_giftname);
    }

    public View createView() {
        rootView = View.inflate(activity, R.layout.room_vip_seats_layout, null);
        bindViews();
        return rootView;
    }

    /**
     * ResourceConfig derives one background URL per seat from the salute value, and each seat
     * falls back to its own salute_list drawable.
     */
    public void showSaluteImages(String salute) {
        String champion = ResourceConfig.getNoble1Background(salute);
        String second = ResourceConfig.getNoble2Background(salute);
        String third = ResourceConfig.getNoble3Background(salute);
        setBackgroundFromUrl(champion, championLayout,R.drawable.salute_list_1);
        setBackgroundFromUrl(second, secondLayout,R.drawable.salute_list_2);
        setBackgroundFromUrl(third, thirdLayout,R.drawable.salute_list_3);
    }

    public void setBackgroundFromUrl(String url, View view,int resId) {
        final String sUrl = url;
        // An empty or null URL sets the default at once; otherwise PictureLoader runs first and
        // its callback passes the original URL on to loadBackground.
        if(TextUtils.isEmpty(url)){
            view.setBackgroundResource(resId);
            return;
        }
        new PictureLoader(url, localPath -> {
            loadBackground(sUrl,view,resId,localPath);
        }).start();
    }

    public void parseGiftRank(JSONObject json) {
        // Nothing changes when the array is missing or empty. An element that cannot be read as an
        // object is skipped, and missing fields in a readable one get the opt defaults (empty
        // text, 0).
        try {
            JSONArray jsonList = json.optJSONArray("giftRank");
            List<ContactEntry> arrayUser = new ArrayList<ContactEntry>();
            if (jsonList != null && jsonList.length() > 0) {
                int size = jsonList.length();
                for (int i = 0; i < size; i++) {
                    ContactEntry contactsEntry = new ContactEntry();
                    try {
                        JSONObject item = jsonList.getJSONObject(i);
                        contactsEntry.setKey(item.optString("giftUrl"));
                        contactsEntry.setId(item.optInt("uid"));
                        contactsEntry.setName(item.optString("nickname"));
                        contactsEntry.setKind(item.optInt("giftNum"));
                        arrayUser.add(contactsEntry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The seats are redrawn before comparing, and they are brought up for a while only when the
                // ranking differs from the last stored list.
                updateRankList(arrayUser);
                if (!isSameRankList(giftRankList, arrayUser)) {
                    fragment.showInfoTemporarily();
                }
                // Stored after the comparison, so the next reply is compared with this one.
                this.giftRankList = arrayUser;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public void setSeatsShown(boolean show) {
        if (show) {
            // After this, isShown still returns false if an ancestor is hidden or the view is not
            // attached; only in that case is the enter animation set and started.
            container.setVisibility(View.VISIBLE);
            if (!container.isShown()) {
                Animation bottomEnter = AnimationUtils.loadAnimation(context, R.anim.bottom_enter);
                container.setAnimation(bottomEnter);
                bottomEnter.start();
            }
        } else {
            // A panel on screen slides out and becomes GONE when the exit animation ends; a panel
            // not on screen is hidden at once.
            if (container.isShown()) {
                Animation bottomExit = AnimationUtils.loadAnimation(context, R.anim.bottom_exit);
                bottomExit.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        container.setVisibility(View.GONE);
                    }
                });
                container.startAnimation(bottomExit);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the same default drawables used when a seat's background URL is empty.
     */
    public void resetBackgrounds() {
        championLayout.setBackgroundResource(R.drawable.salute_list_1);
        secondLayout.setBackgroundResource(R.drawable.salute_list_2);
        thirdLayout.setBackgroundResource(R.drawable.salute_list_3);
    }

    class SeatClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Utils.isFastClick decides whether a tap comes too soon after the last one and is
            // dropped.
            if(Utils.isFastClick()){
                return;
            }
            int id = v.getId();
            switch (id) {
                case R.id.rl_champion:
                case R.id.rl_secondplace:
                case R.id.rl_thirdplace:
                    // The tag is the ContactEntry set by updateRankList. Placeholder seats have a
                    // null tag, and entries with id 0, which optInt gives for a missing uid, are
                    // ignored.
                    ContactEntry entry = (ContactEntry) v.getTag();
                    if(entry != null && entry.getId() > 0) {
                        if(activity == null) {
                            return;
                        }
                        activity.showUserCard(entry.getId());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
