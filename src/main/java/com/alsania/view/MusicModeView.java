/*
 * Panel for a music show screen holding two volume sliders with a range of 0 to 10 and three
 * mutually exclusive play-mode buttons, inflated into this LinearLayout. Slider positions and the
 * selected mode are read from PreferenceUtils when the panel is built. Mode clicks write the
 * chosen mode back. Slider changes are handled by listeners the activity installs through the two
 * setters. The close and reset buttons call back into the owning AudioShowActivity.
 */
package com.alsania.view;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.leisi.ui.R;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;

public class MusicModeView extends LinearLayout {
    private Button resetButton;
    private Button closeButton;

    public MusicModeView(AudioShowActivity mActivity) {
        super(mActivity);
        // Assigned before initViews, because initViews inflates with it and the click listener
        // calls it later.
        this.activity = mActivity;
        initViews();
    }
    private AudioShowActivity activity;

    /**
     * Inflates the layout into this view and binds every child, so each call adds another copy of
     * the layout.
     */
    public void initViews() {
        setVisibility(VISIBLE);
        inflate(activity, R.layout.view_show_music_mode, this);
        resetButton = (Button) findViewById(R.id.btn_reset);
        closeButton = (Button) findViewById(R.id.btn_close);
        randomButton = (ImageView) findViewById(R.id.iv_music_random_list);
        repeatListButton = (ImageView) findViewById(R.id.iv_music_repeat_list);
        repeatOneButton = (ImageView) findViewById(R.id.iv_music_repeat_one);
        accompanySeekBar = (SeekBar) findViewById(R.id.accompany_seekbar);
        // Both sliders run from 0 to 10. The stored progress is applied before any change listener
        // is attached, so these initial values trigger no listener.
        accompanySeekBar.setMax(10);
        accompanySeekBar.setProgress(PreferenceUtils.getManSongProgress());
        voiceSeekBar = (SeekBar) findViewById(R.id.voice_seekbar);
        voiceSeekBar.setMax(10);
        voiceSeekBar.setProgress(PreferenceUtils.getManVoiceProgress());
        MusicModeClickListener clickListener = new MusicModeClickListener();
        resetButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        randomButton.setOnClickListener(clickListener);
        repeatListButton.setOnClickListener(clickListener);
        repeatOneButton.setOnClickListener(clickListener);

        // 1 is repeat list, 2 is random and 3 is repeat one, matching the codes the click handler
        // saves. Only the saved mode's icon is switched to its selected drawable, and the other
        // icons keep what the layout gives them. Any other value changes none of them.
        int statue = PreferenceUtils.getMusicStatus();
        if (statue == 1) {
            repeatListButton.setBackgroundResource(R.drawable.icon_music_repeat_list);
        } else if (statue == 2) {
            randomButton.setBackgroundResource(R.drawable.icon_music_random_list);
        } else if (statue == 3) {
            repeatOneButton.setBackgroundResource(R.drawable.icon_music_repeat_one);
        }
    }

    ImageView repeatListButton;
    ImageView randomButton;
    ImageView repeatOneButton;
    /**
     * Public so the activity can read the current slider values.
     */
    public SeekBar accompanySeekBar;
    public SeekBar voiceSeekBar;

    /**
     * The listener is called for later progress changes, including the reset button's
     * setProgress(5) when the value actually changes.
     */
    public void setAccompanyChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        accompanySeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setVoiceChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        voiceSeekBar.setOnSeekBarChangeListener(listener);
    }


    class MusicModeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    setVisibility(GONE);
                    // Closing also asks the activity to hide its lucky panel and reset its
                    // fragment.
                    activity.hideLuckyPanel();
                    activity.resetFragment();
                    break;
                case R.id.btn_reset:
                    // 5 is the middle of the 0 to 10 range. The new values reach the activity only
                    // through the change listeners, and onMusicReset is called afterwards.
                    accompanySeekBar.setProgress(5);
                    voiceSeekBar.setProgress(5);
                    activity.onMusicReset();
                    break;
                case R.id.iv_music_repeat_list:
                    // Each mode case sets its own icon to the selected drawable and the other two
                    // to their normal drawables, then saves its code, so exactly one mode shows as
                    // chosen.
                    repeatListButton.setBackgroundResource(R.drawable.icon_music_repeat_list);
                    randomButton.setBackgroundResource(R.drawable.icon_music_random_list_normal);
                    repeatOneButton.setBackgroundResource(R.drawable.icon_music_repeat_one_normal);
                    PreferenceUtils.saveMusicStatus(1);
                    Log.e("mActivity1", "" + activity.hashCode());
                    break;
                case R.id.iv_music_random_list:
                    repeatListButton.setBackgroundResource(R.drawable.icon_music_repeat_list_normal);
                    randomButton.setBackgroundResource(R.drawable.icon_music_random_list);
                    repeatOneButton.setBackgroundResource(R.drawable.icon_music_repeat_one_normal);
                    PreferenceUtils.saveMusicStatus(2);
                    break;
                case R.id.iv_music_repeat_one:
                    repeatListButton.setBackgroundResource(R.drawable.icon_music_repeat_list_normal);
                    randomButton.setBackgroundResource(R.drawable.icon_music_random_list_normal);
                    repeatOneButton.setBackgroundResource(R.drawable.icon_music_repeat_one);
                    PreferenceUtils.saveMusicStatus(3);
                    break;
            }
        }

    }
}
