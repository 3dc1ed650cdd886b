/*
 * Lists ShowInfo rows together with each row's total praise count, reusing the praise row layout.
 * The child views are cached in a holder stored on each row's tag. Each bind loads the avatar
 * through one shared Volley ImageLoader, then sets the nickname, a gender-coloured age label, the
 * intro and the count, written as 赞N次.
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
import com.alsania.domain.ShowInfo;
import com.alsania.utils.Utils;

import java.util.List;

public class PraiseCountAdapter extends BaseAdapter {
    private Context context;
    private List<ShowInfo> items;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    public PraiseCountAdapter(Context context, List<ShowInfo> items) {
        this.context = context;
        this.items = items;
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

	/**
	 * Caches the looked-up child views on the row's tag so that rebinding a recycled row skips
	 * findViewById.
	 */
	private class PraiseCountHolder {
		ImageView avatar;
		TextView nickname;
		TextView genderAge;
		TextView ratingValue;
		TextView signature;
		TextView time;
		TextView likeCount;
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	PraiseCountHolder holder = null;
        if (convertView == null) {
        	holder = new PraiseCountHolder();
            convertView = inflater.inflate(
            		R.layout.relation_lv_prase_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
            holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
            holder.signature = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_num);
            // The count view is made visible once, when the row is inflated; nothing hides it
            // later, so recycled rows keep it shown.
            holder.likeCount.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
        	holder = (PraiseCountHolder) convertView.getTag();
        }

        ShowInfo item = items.get(position);
        imageLoader.displayImage(item.getAvatar(), holder.avatar);//加载头像
        holder.nickname.setText(item.getNickname());
        // Gender 1 selects the male background and ♂; any other value gets the female ones. The
        // text is the age Utils.getAge derives from the birthday, followed by the symbol.
        if (item.getGender() == 1) {
        	holder.genderAge.setBackgroundResource(R.drawable.male_age_bg);//设置背景为男性或女性
        	holder.genderAge.setText(""+Utils.getAge(item.getBirthday())+"♂");
        } else {
        	holder.genderAge.setBackgroundResource(R.drawable.female_age_bg);//设置背景为男性或女性
        	holder.genderAge.setText(""+Utils.getAge(item.getBirthday())+"♀");
        }
        // ratingValue and time are never assigned a view, so they are only set when present.
        if (holder.ratingValue != null) {
        	holder.ratingValue.setText(""+Utils.getConstellation(item.getBirthday())+"");
        }
        holder.signature.setText(item.getIntro());
        if (holder.time != null) {
        	holder.time.setText(Utils.formatTime(item.getDateline()));
        }
        // With a total of 12, the label reads 赞12次.
        holder.likeCount.setText("赞"+item.getTotalPraiseNum()+"次");
        return convertView;
    }
}
