/*
 * Shows a ranked list of PrivateMessage entries, binding each row through a view holder cached on
 * the row's tag. The first three positions get a visible rank label of 1, 2 or 3, and later rows
 * hide it. Each row shows the avatar via one shared Volley ImageLoader, the nickname, an age label
 * with a gender-dependent background and symbol, the constellation derived from the birthday, the
 * intro and a beauty-value line. The image counter stays hidden.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.PrivateMessage;
import com.alsania.utils.Utils;

import java.util.List;

public class GiftAdapter extends BaseAdapter {
    private Context context;
    private List<PrivateMessage> items;
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public GiftAdapter(Context context, List<PrivateMessage> items) {
        this.context = context;
        this.items = items;
        // One loader is obtained up front and reused for every row's avatar.
        imageLoader = ImageLoader.getInstance(this.context);//创建图片加载对象

        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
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

    private class GiftHolder {
        TextView rankNumber;
        ImageView avatar;
        TextView nickname;
        TextView genderAge;
        TextView starCount;
        TextView signature;
        TextView time;
        TextView imageCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder holder = null;
        // A null convertView means a new row whose children are looked up once and cached in a
        // GiftHolder; recycled rows take the holder from their tag.
        if (convertView == null) {
            holder = new GiftHolder();
            convertView = inflater.inflate(
                    R.layout.relation_lv_gift_item, null);
            holder.rankNumber = (TextView) convertView.findViewById(R.id.tv_relation_gift_top);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_gift_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_gift_nickname);
            holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_gift_gender_age);
            holder.starCount = (TextView) convertView.findViewById(R.id.tv_relation_gift_star);
            holder.signature = (TextView) convertView.findViewById(R.id.tv_relation_gift_shuoshuo);
            holder.time = (TextView) convertView.findViewById(R.id.tv_relation_gift_time);
            holder.imageCount = (TextView) convertView.findViewById(R.id.tv_relation_gift_image);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }

        // Made visible again before the switch because a recycled view from a position past 2 was
        // left INVISIBLE. For example, the view that showed position 5, reused for position 0,
        // must show "1" again.
        holder.rankNumber.setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                holder.rankNumber.setText("1");
                break;
            case 1:
                holder.rankNumber.setText("2");
                break;
            case 2:
                holder.rankNumber.setText("3");
                break;
            default:
                // INVISIBLE rather than GONE keeps the label's space, so rows below the top three
                // keep the same layout.
                holder.rankNumber.setVisibility(View.INVISIBLE);
                break;
        }
        imageLoader.displayImage(items.get(position).getAvatar(), holder.avatar);//加载头像
        holder.nickname.setText(items.get(position).getNickname());
        // Gender 1 gets the male background and ♂; any other value gets the female background and
        // ♀. Both show the age Utils.getAge derives from the birthday.
        if (items.get(position).getGender() == 1) {
            holder.genderAge.setBackgroundResource(R.drawable.male_age_bg);//设置背景为男性或女性
            holder.genderAge.setText("" + Utils.getAge(items.get(position).getBirthday()) + "♂");
        } else {
            holder.genderAge.setBackgroundResource(R.drawable.female_age_bg);//设置背景为男性或女性
            holder.genderAge.setText("" + Utils.getAge(items.get(position).getBirthday()) + "♀");
        }
        holder.starCount.setBackgroundResource(R.drawable.female_star_bg);
        holder.starCount.setText("" + Utils.getConstellation(items.get(position).getBirthday()) + "");
        holder.signature.setText(items.get(position).getIntro());
        // Despite the field name, this view shows the beauty_add string followed by the beauty
        // value, not a time.
        holder.time.setText(context.getString(R.string.beauty_add) + items.get(position).getBeautyValue() + "");
        holder.imageCount.setVisibility(View.INVISIBLE);
        return convertView;
    }
}
