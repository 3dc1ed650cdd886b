/*
 * Shows friend cards with avatar, nickname, age with a gender symbol, zodiac sign, intimacy and
 * relation text. getCount treats a null list as empty, and setFriends swaps in a new list and
 * refreshes the rows. Each avatar holds its user's id in a tag keyed by the avatar's view id. The
 * single click listener at the bottom reads that tag and opens CardActivity with the id as the
 * "id" extra.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.UserCard;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	private Context context;
	private List<UserCard> friends;
	private ImageLoader imageLoader;
	
	public FriendListAdapter(Context context,List<UserCard> friends) {
		this.context=context;
		this.friends=friends;
		imageLoader=ImageLoader.getInstance(context);
	}
	
	public void setFriends(List<UserCard> friends) {
		this.friends = friends;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends==null?0:friends.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder = null;
		View v = null;
		if (convertView == null) {
			holder = new FriendViewHolder();
			v = View.inflate(context, R.layout.friend_all_dp_list_item,null);
			holder.avatar = (ImageView) v.findViewById(R.id.iv_avatar);
			holder.ageGender = (TextView) v.findViewById(R.id.tv_age_gender);
			holder.zodiac = (TextView)v.findViewById(R.id.tv_xingzuo);
			holder.intimacy = (TextView) v.findViewById(R.id.tv_intimate);
			holder.relation = (TextView) v.findViewById(R.id.tv_relation);
			holder.name = (TextView) v.findViewById(R.id.tv_name);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (FriendViewHolder) v.getTag();
		}
		
		// ListView asks only for positions below getCount, so a null list produces no rows and
		// this line is never reached with it.
		UserCard user = friends.get(position);
		imageLoader.displayImage(user.getAvatar(), holder.avatar);
		// The uid is stored under the R.id.iv_avatar key. The click listener reads this same key,
		// so both places must use one id.
		holder.avatar.setTag(R.id.iv_avatar, user.getUid());
		holder.avatar.setOnClickListener(clickListener);
		holder.name.setText(user.getNickname());
		// Only gender 1 gets the male symbol and background. Every other value, 0 included, gets
		// the female style.
		if (user.getGender() == 1) {
			holder.ageGender.setText(Utils.getAge(user.getBirthday()) + " ♂");
			holder.ageGender.setBackgroundResource(R.drawable.male_age_bg);
		}else {
			holder.ageGender.setText(Utils.getAge(user.getBirthday()) + " ♀");
			holder.ageGender.setBackgroundResource(R.drawable.female_age_bg);
		}
		holder.zodiac.setText(Utils.getConstellation(user.getBirthday()));
		// The intimacy text is the string resource with the intimacy value appended directly after
		// it.
		holder.intimacy.setText(v.getResources().getString(R.string.intimacy) + user.getIntimate());
		holder.relation.setText(user.getCategoryDesc());
		return v;
	}

	private class FriendViewHolder {
		ImageView avatar;
		TextView ageGender;
		TextView zodiac;
		TextView intimacy;
		TextView relation;
		TextView name;
	}

	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A missing tag gives uid 0, and that 0 is still passed to CardActivity. The cast
			// expects the tag to be an Integer, as set from getUid above.
			int uid= (v.getTag(R.id.iv_avatar) ==null) ? 0 : (Integer) (v.getTag(R.id.iv_avatar));
			Intent intent =new Intent(context, CardActivity.class);
			intent.putExtra("id", uid);
			context.startActivity(intent);
		}
	};
}
