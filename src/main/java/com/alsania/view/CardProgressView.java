/*
 * Builds one level row of the user card, showing a progress bar, the points still needed, and the
 * current and next grade images. The type's position in LevelInfo.types picks the icon, title,
 * image height and shortage text. setData sizes the bar, starts both image loads, and stores
 * grade, score and image values from the JSON source. The click listener then turns those stored
 * values into a level-page URL, and taps before setData has stored them are ignored.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.LevelInfo;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.bean.PersonalItems.ItemType;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import org.json.JSONObject;

public class CardProgressView extends RelativeLayout {

	private Context context;
	private GradeClickListener clickListener;
	private ImageLoader imageLoader;
	private ImageView leftGradeView, rightGradeView;
	private StrokeTextView titleView;
	private View iconView, progressBgView, progressFgView;
	private TextView shortageView;
	private JSONObject gradeInfo;
	/**
	 * Copied from the LevelInfo source in setData and read only by the click listener to build
	 * query strings.
	 */
	private int gradeIndex, grade, score, scoreUp, shortScore, progressMinWidth;
	private String image;

	private static final int[] gradeIcons = {
			R.drawable.card_fragment_wealth_grade,
			R.drawable.card_fragment_celabrity_grade,
			R.drawable.card_fragment_starlight_grade,
			R.drawable.card_fragment_star_grade };
	/**
	 * Height in dp of the grade images per type; the width follows each bitmap's aspect ratio.
	 */
	private static final int[] gradeIconSizes = { 13, 13, 20, 20 };
	private static final int[] gradeTitles = { R.string.wealth_level_usercard,
			R.string.star_level_usercard, R.string.star_level_greenhouse,
			R.string.star_level_flower };
	private static final int[] shortageTexts = {
			R.string.card_fragment_wealth_shortage,
			R.string.card_fragment_celebrity_shortage,
			R.string.card_fragment_starlight_shortage,
			R.string.card_fragment_star_shortage };

	public CardProgressView(Context context, ItemType type) {
		super(context);
		initView(type);
	}

	private void initView(ItemType type) {
		context = getContext();
		imageLoader = ImageLoader.getInstance(context);
		clickListener = new GradeClickListener();
		// Smallest width the progress bar may have when it is not empty, derived from the
		// progress-height dimension.
		progressMinWidth = DensityUtils.dpToPx(context.getResources().getDimension(
				R.dimen.card_fragment_progress_height));
		inflate(context, R.layout.card_fragment_progress_item, this);
		iconView = findViewById(R.id.icon_item_type);
		titleView = (StrokeTextView) findViewById(R.id.tv_item_type);
		leftGradeView = (ImageView) findViewById(R.id.iv_left_grade);
		rightGradeView = (ImageView) findViewById(R.id.iv_right_grade);
		progressBgView = findViewById(R.id.view_progress_bg);
		progressFgView = findViewById(R.id.view_progress_fg);
		shortageView = (TextView) findViewById(R.id.tv_upgrade_shortage);
		// Same linear search as the other card rows; gradeIndex stays 0 when no type matches.
		for (int i = 0; i < LevelInfo.types.length; i++) {
			if (type == LevelInfo.types[i]) {
				gradeIndex = i;
			break;
			}
		}
		iconView.setBackgroundResource(gradeIcons[gradeIndex]);
		titleView.setText(Utils.getString(gradeTitles[gradeIndex]));
		setTag(type);
		setOnClickListener(clickListener);
		if (PersonalItems.isDisabled(type.getKey())) {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Receives the loaded bitmap for one grade image and sizes the view to it; setData passes
	 * alpha true only for the next-grade image.
	 */
	public class GradeImageListener implements ImageLoader.ImageListener {

		private ImageView imageView;
		private boolean alpha;

		public GradeImageListener(ImageView imageView, boolean alpha) {
			this.imageView = imageView;
			this.alpha = alpha;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			// The width keeps the bitmap's aspect ratio at the type's fixed height; e.g. a 60 by
			// 30 bitmap at a height of 26 px gets 60 * 26 / 30 = 52 px, and multiplying before the
			// integer divide avoids losing precision early.
			Drawable drawable = new BitmapDrawable(container.getBitmap());
			imageView
					.getLayoutParams()
					.width = drawable.getIntrinsicWidth()
					* DensityUtils.dpToPx(gradeIconSizes[gradeIndex])
					/ drawable.getIntrinsicHeight();
			imageView.getLayoutParams().height = DensityUtils
					.dpToPx(gradeIconSizes[gradeIndex]);
			if (alpha) {
				// 127 of 255 is about half opacity, used for the grade not yet reached.
				drawable.setAlpha(127); // out of 255
			}
			imageView.setImageDrawable(drawable);
		}

	}

	public void setData(LevelInfo args) {
		// The bar needs a measured width, so filling is skipped while the row or an ancestor is
		// hidden or detached.
		if (args == null || !isShown()) {
			return;
		}
		// Progress is a fraction of the background width; e.g. 300 px at 0.5 gives 150 px. A
		// result between 0 and the minimum is raised to the minimum, while exactly 0 leaves the
		// bar empty.
		int progressWidth = (int) (progressBgView.getMeasuredWidth() * args
				.getProgress());
		if (progressWidth > 0 && progressWidth < progressMinWidth) {
			progressWidth = progressMinWidth;
		}
		progressFgView.getLayoutParams().width = progressWidth;
		// The per-type shortage string is used as a format pattern filled with the shortage text.
		shortageView.setText(String.format(
				Utils.getString(shortageTexts[gradeIndex]),
				args.getShortScoreText()));
		imageLoader.displayImage(args.getImage(), leftGradeView,
				new GradeImageListener(leftGradeView, false));
		imageLoader.displayImage(args.getNextImage(), rightGradeView,
				new GradeImageListener(rightGradeView, true));
		// optInt and optString give 0 and "" for missing keys, so a partial source still yields a
		// URL.
		gradeInfo = args.getSource();
		grade = gradeInfo.optInt("grade");
		score = gradeInfo.optInt("score");
		scoreUp = gradeInfo.optInt("score_up");
		shortScore = gradeInfo.optInt("short_score");
		image = gradeInfo.optString("image");
	}

	private class GradeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ignores rapid repeat taps and taps that come before setData has stored grade data.
			if (Utils.isFastDoubleClick() || gradeInfo == null) {
				return;
			}
			Intent intent = null;
			String url = null;
			String title = null;
			switch ((ItemType) v.getTag()) {
			// 主播等级
			case LEVEL_ANCHOR:
				intent = new Intent(context, HtmlDisplayActivity.class);
				title = getResources().getString(R.string.star_detail_explain);
				intent.putExtra("title", title);
				String name = "";
				if (!TextUtils.isEmpty(image)) {
					// Keeps the part after the last underscore and drops its last four characters;
					// e.g. "x_y_abc.png" becomes "abc", sent as startLve.
					String[] split = image.split("_");
					name = split[split.length - 1].substring(0,
							split[split.length - 1].length() - 4);
				}
				url = PreferenceUtils.getWebAddress(context)
						+ "/level/anchor?level=" + (grade) + "&score_down="
						+ score + "&score_up=" + scoreUp + "&short_score="
						+ shortScore + "&startLve=" + name;
				intent.putExtra("url", url);
				context.startActivity(intent);
				break;
			// 用户财富等级
			case LEVEL_USER:
				intent = new Intent(context, HtmlDisplayActivity.class);
				title = getResources().getString(R.string.wealth_detail_explain);
				intent.putExtra("title", title);
				// The rich-level page receives one less than the stored grade, e.g. grade 5 sends
				// level=4, while the anchor page sends the grade unchanged.
				url = PreferenceUtils.getWebAddress(context)
						+ "/level/rich?level=" + (grade - 1) + "&score_down="
						+ score + "&score_up=" + scoreUp + "&short_score="
						+ shortScore;
				intent.putExtra("url", url);
				context.startActivity(intent);
				break;
			// 星光等级
			case FLOWER_ANCHOR:
				// Both flower pages send the grade, the short score as count, and currentType 2.
				url = PreferenceUtils.getWebAddress(context)
						+ "/level/flowerRoomLevel?grade=" + grade + "&count="
						+ shortScore;
				intent = new Intent();
				intent.setClass(context, HtmlDisplayActivity.class);
				intent.putExtra("title", "星光等级");
				intent.putExtra("url", url);
				intent.putExtra("currentType", 2);
				context.startActivity(intent);
				break;
			// 用户星星等级
			case FLOWER_USER:
				url = PreferenceUtils.getWebAddress(context)
						+ "/level/flowerLevel?grade=" + grade + "&count="
						+ shortScore;
				intent = new Intent();
				intent.setClass(context, HtmlDisplayActivity.class);
				intent.putExtra("title", "星星等级");
				intent.putExtra("url", url);
				intent.putExtra("currentType", 2);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

}
