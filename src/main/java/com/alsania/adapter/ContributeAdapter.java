/*
 * Lists contributors from fourth place down, because the first three entries of the list are
 * skipped. Each row shows a gender background, a "NO.n" rank, a round avatar, a level image, the
 * nickname and the contribution amount. Tapping a row opens CardActivity for that contributor's
 * uid.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.Contributor;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 贡献榜适配器（前三名不在此列表中展示）
 */
public class ContributeAdapter extends BaseAdapter {

	private Context context;

	private List<Contributor> items;

	ImageLoader imageLoader;

	LayoutInflater inflater;

	public ContributeAdapter(Context context, List<Contributor> items) {

		this.context = context;

		this.items = items;

		imageLoader = ImageLoader.getInstance(context);

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setItems(List<Contributor> items) {

		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		// Example: 10 contributors give 7 rows. Three or fewer, including an empty list, give 0
		// rows.
		if (items.size() > 3) {
			return items.size() - 3;
		} else {
			return 0;
		}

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

		ImageView rankImage;

		TextView genderText;

		TextView rankText;

		TextView nameText;

		ImageView levelImage;

		TextView roomText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.contributeadapter_layout,
					null);

			holder.rankImage = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_img);

			holder.genderText = (TextView) convertView
					.findViewById(R.id.iv_anchor_gender);

			holder.rankText = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_ranking);

			holder.nameText = (TextView) convertView
					.findViewById(R.id.iv_anchor_rank_name);

			holder.levelImage = (ImageView) convertView
					.findViewById(R.id.iv_anchor_rank_lev);

			holder.roomText = (TextView) convertView
					.findViewById(R.id.iv_anchor_room_info);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// 跳过前三名，列表从第4名开始
		final Contributor P = this.items.get(position + 3);

		// 设置性别
		if (P.getGender() == 2) {

			holder.genderText.setBackgroundResource(R.drawable.female_age);

		} else {

			holder.genderText.setBackgroundResource(R.drawable.male_age);

		}

		// The background and grey colour are reset on every bind so recycled rows look the same.
		// Position 0 reads item index 3 and shows NO.4.
		holder.rankText.setBackgroundDrawable(null);

		holder.rankText.setText("NO." + (position + 4));

		holder.rankText.setTextColor(Color.parseColor("#999999"));

		// 设置头像
		imageLoader.displayImage(P.getAvatar(), holder.rankImage,
				new AvatarLoadListener(holder.rankImage));

		// 设置等级
		imageLoader.displayImage(P.getCreditUrl(), holder.levelImage);

		holder.nameText.setText(P.getNickname());

		// Only the contribution number is wrapped in a font tag, so Html.fromHtml colours just
		// that value.
		holder.roomText.setText(Html.fromHtml("贡献<font color=\"#ffc2b3\">"
				+ P.getContribute() + "</font>红票"));

		// The listener captures this row's contributor, so a tap opens the card of the contributor
		// currently bound.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, CardActivity.class);
				intent.putExtra("id", P.getUid());
				context.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * Replaces the image with a rounded copy of the loaded bitmap. Load errors leave the view
	 * unchanged.
	 */
	public class AvatarLoadListener implements ImageLoader.ImageListener {

		private ImageView imageView;

		public AvatarLoadListener(ImageView imageView) {

			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError arg0) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {

			imageView.setImageBitmap(Utils.toRoundBitmap(container
					.getBitmap(), 0.0f));
		}

	}

}
