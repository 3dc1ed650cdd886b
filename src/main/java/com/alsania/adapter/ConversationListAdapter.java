/*
 * Feeds a list with chat conversations held as RoomMember records, binding an avatar, name, unread
 * count, message preview, time and badge icon for each row. When the list is null or empty,
 * getCount, getItemViewType and getMessage all switch to one placeholder row inflated from
 * item_chatting_no_message. Those three checks must stay alike so that the placeholder is never
 * bound as a conversation. Conversation rows keep their child views in a ChatViewHolder stored as
 * the view tag. Avatars are loaded through the shared ImageLoader into AvatarImageListener, which
 * converts each bitmap before setting it.
 */
package com.alsania.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.RoomMember;
import com.alsania.provider.ChatMessageDao;
import com.alsania.provider.customerservice.CustomerServiceManager;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.emoji.EmojiSpanBuilder;
import com.alsania.utils.span.ImageSpanHelper;

import java.util.Date;
import java.util.List;

/**
 * Lists chat conversations; with no messages it shows a single placeholder row of a separate
 * layout.
 */
public class ConversationListAdapter extends BaseAdapter {

    ImageLoader imageLoader;

    /**
     * Starts at 0 and is set once in the constructor; a member whose uid equals it never shows the
     * unread badge.
     */
    int myUserId = 0;

    ChatMessageDao dataSource;

    LayoutInflater inflater;

    /**
     * May be null; null and empty are the cases that switch the whole list to the placeholder row.
     */
    private List<RoomMember> messages;
    private Context context;

    public RoomMember getMessage(int position) {
        // An empty or null list returns null for any position, matching the single placeholder
        // row.
        if (messages == null || messages.size() == 0){
            return null;
        }
        // Otherwise the position is used as a direct index, so it must be below the list size.
        return messages.get(position);
    }

    /**
     * The view type depends on whether the list is empty, so swapping lists can also swap between
     * the placeholder and conversation layouts.
     */
    public void setMessages(List<RoomMember> messages) {
        this.messages = messages;
        this.notifyDataSetChanged();
    }

    public ConversationListAdapter(Context context, List<RoomMember> messages,
                           ChatMessageDao dataSource) {
        this.context = context;
        this.messages = messages;
        this.dataSource = dataSource;
        imageLoader = ImageLoader.getInstance(context);

        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The saved user is read only here, so a later change of user is not seen by an existing
        // adapter.
        myUserId = PreferenceUtils.loadUser(context).getRoomTime();
    }

    @Override
    public int getCount() {
        // Reports one row when there are no messages so the placeholder appears.
        if (messages == null || messages.size() == 0){
            return 1;
        }
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes whenever the list shifts.
        return position;
    }

    private class ChatViewHolder {
        TextView notifyNumText;
        ImageView avatarView;

        TextView nameText;
        TextView startText;
        TextView messageText;
        TextView timeText;

        ImageView attestationView;

        public ChatViewHolder(View convertView) {

            notifyNumText = (TextView) convertView
                    .findViewById(R.id.tv_chat_notification_num);

            avatarView = (ImageView) convertView.findViewById(R.id.iv_chatmain_avatar);

            nameText = (TextView) convertView
                    .findViewById(R.id.tv_chatmain_name);

            startText = (TextView) convertView.findViewById(R.id.chat_start);

            messageText = (TextView) convertView
                    .findViewById(R.id.tv_chatmain_message);

            timeText = (TextView) convertView.findViewById(R.id.tv_chatmain_time);
            attestationView = (ImageView) convertView.findViewById(R.id.iv_public_attestation);
            // The holder stores itself as the view tag, which is how getView finds it again on
            // reuse.
            convertView.setTag(this);
        }

    }

    /**
     * Type 0 is the placeholder and type 1 a conversation row, so recycled views are never shared
     * between the two layouts.
     */
    @Override
    public int getItemViewType(int position) {
        if (messages == null || messages.size() == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, 0 and 1, or recycling
        // by type breaks.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        // A recycled view always comes from the same view type as this position. Only a null view
        // needs inflating, and a reused view already has the right layout and holder.
        if (view == null){
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_chatting_no_message, null);
                    // Tags the placeholder under the same key that conversation rows use for their
                    // badge flag, so code reading that tag finds a value on every row.
                    convertView.setTag(R.id.iv_public_attestation,1);
                    break;
                case 1:
                    if (view == null) {
                        convertView = inflater.inflate(R.layout.chatmain_lv_item, null);
                        // The new holder is not kept in a variable; it is fetched back from the
                        // tag further down.
                        new ChatViewHolder(convertView);
                    }
                    break;
            }
        }

        //加载数据
        switch (type) {
            case 0:
                // The placeholder row has nothing to bind.
                break;
            case 1:
                ChatViewHolder holder = (ChatViewHolder) convertView.getTag();

                RoomMember r = messages.get(position);
                // A null entry returns the row with none of its fields rebound.
                if (r == null){
                    return convertView;
                }
                // Customer service accounts, recognised from the member's level value, get the
                // configured service nickname and avatar instead of their own.
                if (CustomerServiceManager.isServiceUid(r.getLevel())){
                    holder.nameText.setText(ResourceConfig.getCustomerServiceNickname());
                    imageLoader.displayImage(ResourceConfig.getCustomerServiceAvatar(), holder.avatarView,
                            new AvatarImageListener(holder.avatarView));
                }else {
                    holder.nameText.setText(r.getNickname());
                    imageLoader.displayImage(r.getAvatar(), holder.avatarView,
                            new AvatarImageListener(holder.avatarView));
                }

                // The unread count badge is hidden for the user's own entry and when the count is
                // zero or less.
                if (r.getUid() == myUserId || r.getAge()<=0) {
                    holder.notifyNumText.setVisibility(View.GONE);
                } else {
                    holder.notifyNumText.setVisibility(View.VISIBLE);
                    // Appending an empty string turns the count into text; passing the int alone
                    // would make setText look it up as a string resource id.
                    holder.notifyNumText.setText(r.getAge() + "");
                }

                // A value of 6 overrides the preview with a fixed text, whatever the message type.
                if (r.getFans() == 6) {
                    holder.messageText.setText(context.getString(R.string.chat_get_vip));
                } else {
                    // Values 2, 3 and 8 show the fixed chat_image, chat_audio and chat_video
                    // labels; any other value previews the name field as text.
                    if (r.getExperience() == 2) {
                        holder.messageText.setText(R.string.chat_image);
                    } else if (r.getExperience() == 3) {
                        holder.messageText.setText(R.string.chat_audio);
                    } else if (r.getExperience() == 8) {
                        holder.messageText.setText(R.string.chat_video);
                    } else {
                        if(!TextUtils.isEmpty(r.getName())){
                            // Message preview may contain HTML and emoji codes, which are turned
                            // into spans before display.
                            SpannableStringBuilder sp = EmojiSpanBuilder.toSpannable(Html.fromHtml(r.getName()));
                            holder.messageText.setText(sp);
                            ImageSpanHelper.setSpannableText(holder.messageText,sp);
                        }else {
                            // Clearing the text stops a recycled row from keeping the previous
                            // preview.
                            holder.messageText.setText(null);
                        }
                    }
                }

                // The stored time is in seconds and is multiplied by 1000 for Date, which takes
                // milliseconds.
                String time = Utils.formatMessageTime(new Date(r.getJoinTime() * 1000L));
                holder.timeText.setText(time);

                // A seat number of 5 shows the chat_start text in place of the time. Both branches
                // set both views, so a recycled row is reset either way.
                if (r.getSeatNo() == 5) {
                    holder.timeText.setVisibility(View.GONE);
                    holder.startText.setVisibility(View.VISIBLE);
                } else {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.startText.setVisibility(View.GONE);
                }

                // The flag tag is set to 1 or 0 on each bind, so a recycled row does not carry the
                // previous conversation's value.
                if ("1".equals(r.getSessionId()) || r.getRank() == 1 || r.getUid() == 3000096){
                    holder.attestationView.setVisibility(View.VISIBLE);
                    convertView.setTag(R.id.iv_public_attestation,1);
                }else {
                    holder.attestationView.setVisibility(View.GONE);
                    convertView.setTag(R.id.iv_public_attestation,0);
                }
                break;
        }
        return convertView;
    }

    /**
     * 头像图片加载监听
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {

        /**
         * The view the bitmap goes into; a new listener is made for each displayImage call, so
         * each request writes to its own row's view.
         */
        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

            // The loader can call this with no bitmap while a load is pending; the bitmap is
            // passed on as returned.
            imageView.setImageBitmap(Utils.toAvatarBitmap(response.getBitmap(), 0.0F));
        }

    }
}
