package com.alsania.ui.room;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alsania.config.ImageLoadHelper;
import com.alsania.domain.Activity2;
import com.alsania.mvvm.gift.AudioShowPresenter;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The room's banner posters at the side of the chat: one at a time, turning every turn time; a
 * tap opens the poster's page. While it shows, the chat keeps currentMargin clear at its right.
 */
public class PosterBanner {

	/** The chat's right margin beside a shown banner. */
	public static int smallMargin = DensityUtils.dp2px(80f);
	/** The chat's right margin now: smallMargin while the banner shows, else 0. */
	public static int currentMargin = 0;

	private final AudioShowPresenter presenter;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Activity2> posters = new ArrayList<>();
	private RelativeLayout container;
	private ImageView posterView;
	private int turnMillis = 5000;
	private int current;
	private boolean shown = true;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (posters.size() > 1) {
				current = (current + 1) % posters.size();
				bindCurrent();
				handler.postDelayed(this, turnMillis);
			}
		}
	};

	public PosterBanner(AudioShowPresenter presenter) {
		this.presenter = presenter;
	}

	public void attachToContainer(RelativeLayout container) {
		this.container = container;
		posterView = new ImageView(presenter.getContext());
		posterView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		posterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (current < posters.size() && !TextUtils.isEmpty(posters.get(current).getAppUrl())) {
					presenter.getActivity().openUrl(posters.get(current).getAppUrl());
				}
			}
		});
		container.addView(posterView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		refreshVisibility();
	}

	public void setPosters(List<Activity2> list) {
		posters.clear();
		posters.addAll(list);
		current = 0;
		handler.removeCallbacks(turn);
		bindCurrent();
		handler.postDelayed(turn, turnMillis);
		refreshVisibility();
	}

	/** One poster pushed by the room: it replaces the poster of the same id, or joins the list. */
	public void setPosterJson(JSONObject json) {
		if (json == null) {
			return;
		}
		Activity2 poster = Activity2.fromJson(json);
		for (int i = 0; i < posters.size(); i++) {
			if (posters.get(i).getId() == poster.getId()) {
				posters.set(i, poster);
				bindCurrent();
				return;
			}
		}
		List<Activity2> list = new ArrayList<>(posters);
		list.add(poster);
		setPosters(list);
	}

	/** The time each poster stays, in milliseconds. */
	public void setPosterTime(int millis) {
		if (millis > 0) {
			turnMillis = millis;
		}
	}

	public void refreshPoster(String id, String image) {
		for (Activity2 poster : posters) {
			if (String.valueOf(poster.getId()).equals(id)) {
				poster.setImage(image);
			}
		}
		bindCurrent();
	}

	public void show() {
		shown = true;
		refreshVisibility();
	}

	public void hide() {
		shown = false;
		refreshVisibility();
	}

	public void release() {
		handler.removeCallbacksAndMessages(null);
		posters.clear();
		currentMargin = 0;
	}

	private void refreshVisibility() {
		boolean visible = shown && !posters.isEmpty();
		currentMargin = visible ? smallMargin : 0;
		if (container != null) {
			container.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void bindCurrent() {
		if (posterView != null && current < posters.size()) {
			ImageLoadHelper.loadImage(presenter.getContext(), posters.get(current).getImage(), posterView);
		}
	}
}
