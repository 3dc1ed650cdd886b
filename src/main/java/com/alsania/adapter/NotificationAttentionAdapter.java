/*
 * Shows a list of PhotoItem notifications whose layout and tap behaviour depend on a mode chosen
 * with setMode. A single click listener reads the PhotoItem back from the tapped view's tag and
 * dispatches on the view id and mode. The action button opens the gift screen in mode 2 or a chat
 * in mode 4. The avatar opens the follower's card. The image container opens a one-photo preview
 * in mode 1 or the related user's card in modes 2 and 3. getView reuses rows through
 * GiftViewHolder and rebinds every view for the current mode.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.PhotoItem;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GiftActivity;
import com.alsania.ui.GlobalDataHolder;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationAttentionAdapter  extends BaseAdapter{
    private List<PhotoItem> items;
    /**
     * Shared by every row, so it holds no row state of its own and relies on getView having tagged
     * each clickable view with that row's PhotoItem.
     */
    private View.OnClickListener actionListener;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * Mode 0, the default, matches no case here or in the listener's switches, so rows show only
     * the common fields and the button and container start nothing.
     */
    private int mode = 0;
    private Context context;
    private int selfUid;
    public NotificationAttentionAdapter(Context context, List<PhotoItem> items) {
        actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar, the container and the action button are each tagged with the bound
                // item in getView; the button is tagged only in modes 2 and 4.
                PhotoItem photoItem = (PhotoItem) v.getTag();
                switch(v.getId()) {
                    case R.id.btn_action:
                        Intent intent = null;
                        // Any mode other than 2 or 4 leaves intent null, which the check below
                        // turns into a no-op.
                        if(mode == 2) {
                            intent = new Intent(NotificationAttentionAdapter.this.context, GiftActivity.class);
                            intent.putExtra("fuid", photoItem.getFollowUid());
                            intent.putExtra("status", 0);
                        } else if(mode == 4) {
                            intent = new Intent(NotificationAttentionAdapter.this.context, ChatActivity.class);
                            intent.putExtra("fuid", photoItem.getFollowUid());
                            intent.putExtra("favatar", photoItem.getFollowAvatar());
                            intent.putExtra("f_gender", photoItem.getOwnerGender());
                            intent.putExtra("fnickname", photoItem.getFollowNickname());
                        }
                        if(intent != null) {
                            NotificationAttentionAdapter.this.context.startActivity(intent);
                        }
                        break;
                    case R.id.iv_notification_attention_item_myavatar:
                        Intent cardIntent = new Intent();
                        cardIntent.setClass(NotificationAttentionAdapter.this.context, CardActivity.class);
                        Bundle cardBundle = new Bundle();
                        // This opens the follower's card, while the container in modes 2 and 3
                        // uses getRelationUid() instead.
                        cardBundle.putInt("id", photoItem.getFollowUid());
                        cardIntent.putExtras(cardBundle);
                        NotificationAttentionAdapter.this.context.startActivity(cardIntent);
                        break;
                    case R.id.rl_iv1:
                        switch (mode) {
                            case 1:
                                // video items have no photo preview
                                if (photoItem.getType() == 5) {
                                    return;
                                }
                                openPhotoPreview(photoItem);
                                break;
                            case 2:
                            case 3:
                                Intent targetCardIntent = new Intent();
                                targetCardIntent.setClass(NotificationAttentionAdapter.this.context, CardActivity.class);
                                Bundle targetCardBundle = new Bundle();
                                targetCardBundle.putInt("id", photoItem.getRelationUid());
                                targetCardIntent.putExtras(targetCardBundle);
                                NotificationAttentionAdapter.this.context.startActivity(targetCardIntent);
                                break;
                        }
                        break;
                }
            }
        };
        // Assigning context after creating the listener works because the listener reads this
        // field only when a click happens.
        this.context = context;

        this.items = items;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once at construction, so a different saved user later is not seen when
        // openPhotoPreview compares owners.
        selfUid = PreferenceUtils.loadUser(context).getUserId();
    }

    /**
     * Copies the item's fields into a single AlbumPhoto, stores it as a one-element list in
     * GlobalDataHolder and opens PhotoScrollActivity on it. The list itself goes through the
     * holder rather than the intent, and index 0 points at its only entry.
     */
    private void openPhotoPreview(PhotoItem photoItem) {
        List<AlbumPhoto> tmp = new ArrayList<>();
        AlbumPhoto photo = new AlbumPhoto();
        photo.setUid(photoItem.getOwnerUid());
        photo.setNickname(photoItem.getOwnerNickname());
        photo.setUrl(photoItem.getImg1());
        photo.setBigUrl(photoItem.getPhotoBigUrl());
        photo.setNote(photoItem.getFormattedNote());
        // getDateline is passed to Date as epoch milliseconds.
        photo.setDate(new Date(photoItem.getDateline()));
        photo.setPraiseNum(photoItem.getPraiseNum());
        photo.setGiftCount(photoItem.getGiftCount());
        photo.setGender(photoItem.getOwnerGender());
        photo.setCommentNum(photoItem.getCommentNum());
        photo.setAudioUrl(photoItem.getAudioUrl());
        photo.setPid(photoItem.getPhotoId());
        photo.setDuration(photoItem.getDuration());

        tmp.add(photo);

        GlobalDataHolder.setCachedItems(tmp);
        Intent intent = new Intent();
        intent.setClass(context, PhotoScrollActivity.class);
        intent.putExtra("index", 0);
        // 1 when the photo belongs to the current user and 2 otherwise; for example, selfUid 42
        // with owner 42 gives 1.
        intent.putExtra("phototype", (selfUid == photoItem.getOwnerUid() ? 1: 2));
        intent.putExtra("relation", 3);
        intent.putExtra("fnickname", photo.getNickname());
        intent.putExtra("fuid", photo.getUid());
        intent.putExtra("gender", photo.getGender());
        intent.putExtra("currentType", 6);
        context.startActivity(intent);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The list must not be null, because getCount calls size() on it directly.
     */
    public void setItems(List<PhotoItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled across items, so each mode below sets the visibility of every view it
        // depends on.
        View view;
        GiftViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GiftViewHolder();
            view = inflater.inflate(R.layout.myattention_gift_list_item, null);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.iv_notification_attention_item_myavatar);
            viewHolder.nickname = (TextView) view.findViewById(R.id.tv_notification_attention_item_nickname);
            viewHolder.time = (TextView) view.findViewById(R.id.tv_notification_attention_item_time);
            viewHolder.content1 = (TextView) view.findViewById(R.id.tv_notification_content_str1);
            viewHolder.heraAvatar = (ImageView) view.findViewById(R.id.iv_notification_attention_item_heravatar);
            viewHolder.content2 = (TextView) view.findViewById(R.id.tv_notification_content_str2);
            viewHolder.audioTime = (TextView) view.findViewById(R.id.tv_audio_time);
            viewHolder.heraGift = (ImageView) view.findViewById(R.id.iv_notification_attention_item_hergift);
            viewHolder.videoTag = (ImageView) view.findViewById(R.id.iv_video_tag);
            viewHolder.actionButton = (Button) view.findViewById(R.id.btn_action);
            viewHolder.container = (RelativeLayout)view.findViewById(R.id.rl_iv1);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (GiftViewHolder) view.getTag();
        }

        PhotoItem item = items.get(position);
        // Reset before the mode switch because only mode 1 can show the video tag again.
        viewHolder.videoTag.setVisibility(View.GONE);
        imageLoader.displayImage(item.getFollowAvatar(), viewHolder.avatar);
        viewHolder.nickname.setText(item.getFollowNickname());
        // getDateline() is read as epoch milliseconds here, the same as in openPhotoPreview.
        viewHolder.time.setText(Utils.formatTime(new Date(item.getDateline())));
        // Tags are reset on every bind so that a recycled view's clicks refer to the current item
        // rather than the previous one.
        viewHolder.avatar.setTag(item);
        viewHolder.container.setTag(item);
        viewHolder.avatar.setOnClickListener(actionListener);
        viewHolder.content1.setText(item.getStr1());

        // Mode 1 shows the photo with either a video tag or an audio length. Mode 2 shows the
        // related avatar, the gift image and a "give too" button. Mode 3 shows only the related
        // avatar. Mode 4 hides the image container and shows a congratulate button.
        switch (mode) {
            case 1:
                viewHolder.heraGift.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.content2.setVisibility(View.GONE);
                viewHolder.container.setVisibility(View.VISIBLE);
                if(item.getType() == 5) {
                    viewHolder.audioTime.setVisibility(View.GONE);
                    viewHolder.videoTag.setVisibility(View.VISIBLE);
                } else {
                    if(!TextUtils.isEmpty(item.getAudioUrl())) {
                        viewHolder.audioTime.setVisibility(View.VISIBLE);
                        // A duration of 12 is shown as 12".
                        viewHolder.audioTime.setText(item.getDuration() + "\"");
                    } else {
                        viewHolder.audioTime.setVisibility(View.GONE);
                    }
                    viewHolder.videoTag.setVisibility(View.GONE);
                }
                imageLoader.displayImage(item.getImg1(), viewHolder.heraAvatar);
                viewHolder.container.setOnClickListener(actionListener);
                break;
            case 2:
                viewHolder.audioTime.setVisibility(View.GONE);
                viewHolder.heraGift.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.container.setVisibility(View.VISIBLE);
                viewHolder.content2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getRelationAvatar(), viewHolder.heraAvatar);
                viewHolder.actionButton.setText(R.string.i_give_too);
                viewHolder.container.setOnClickListener(actionListener);
                viewHolder.content2.setText(item.getStr2());
                imageLoader.displayImage(item.getImg1(), viewHolder.heraGift);
                viewHolder.actionButton.setTag(item);
                viewHolder.actionButton.setOnClickListener(actionListener);
                break;
            case 3:
                viewHolder.audioTime.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.heraGift.setVisibility(View.GONE);
                viewHolder.content2.setVisibility(View.GONE);
                viewHolder.container.setVisibility(View.VISIBLE);
                imageLoader.displayImage(item.getRelationAvatar(), viewHolder.heraAvatar);
                viewHolder.container.setOnClickListener(actionListener);
                break;
            case 4:
                viewHolder.heraGift.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.container.setVisibility(View.GONE);
                viewHolder.content2.setVisibility(View.GONE);
                viewHolder.actionButton.setText(R.string.congratulate_ta);
                viewHolder.actionButton.setTag(item);
                viewHolder.actionButton.setOnClickListener(actionListener);
                break;
        }
        return view;
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    private class GiftViewHolder {
        ImageView avatar;
        ImageView heraAvatar;
        TextView nickname;
        TextView time;
        TextView content1;
        ImageView heraGift;
        TextView content2;
        TextView audioTime;
        ImageView videoTag;
        RelativeLayout container;
        Button actionButton;
    }
}
