/*
 * Shows BeautyPanel over a bare activity, moves its slider with a D-pad key and picks a filter by
 * clicking a list row. Three places are checked: ActionCommand events caught on the EventBus by
 * onCommand, the values in BeautyPrefs, and the FilterAdapter's items after the panel is shown
 * again. setUp initialises BeautyManager and resets BeautyParams before registering for events,
 * and tearDown unregisters before closing screens.
 */
package com.media.beauty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.BeautyManager;
import com.adapter.FilterAdapter;
import com.alsania.ui.HomeActivityTest;
import com.dorlerio.control.ActionCommand;
import com.media.effect.beauty.data.BeautyChangeData;
import com.sjmedia.R;
import com.util.BeautyPrefs;
import com.view.BeautySeekBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeautyPanelTest {
	/**
	 * Commands arrive in posting order, so the last entry is the latest change.
	 */
	private final List<ActionCommand> commands = new ArrayList<>();

	/**
	 * With EventBus's default thread mode the subscriber runs on the posting thread, so a command
	 * is already recorded when the key event returns.
	 */
	@Subscribe
	public void onCommand(ActionCommand command) {
		commands.add(command);
	}

	@Before
	public void setUp() {
		BeautyManager.getInstance().init(RuntimeEnvironment.getApplication(), "license", false);
		BeautyParams.resetDefaults(); // the settings are kept process-wide: other tests may have moved them
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		// Unregistering keeps this test's instance from collecting commands posted by later tests.
		EventBus.getDefault().unregister(this);
		HomeActivityTest.closeAll();
	}

	private static View panelView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The panel's views live in the latest dialog; the seek bar's root view gives the panel's
		// whole tree.
		return dialog.findViewById(R.id.beayty_seek_bar).getRootView();
	}

	/** A user's step of the slider: five points up. */
	private static void stepSlider(View panel) {
		// The SeekBar is the first child of the BeautySeekBarLayout.
		SeekBar bar = (SeekBar) ((BeautySeekBarLayout) panel.findViewById(R.id.beayty_seek_bar)).getChildAt(0);
		bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}

	@Test
	public void slidersReachTheEngineAndAreRemembered() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		BeautyPanel panel = new BeautyPanel(activity);
		panel.show();
		// Idling runs the work the panel posted while showing, so its views are ready to use.
		ShadowLooper.idleMainLooper();

		// the face tab opens on smoothing, at its default 60
		stepSlider(panelView());
		BeautyChangeData change = (BeautyChangeData) commands.get(commands.size() - 1).getArgs()[0];
		assertEquals("beauty_Android_live/smooth", change.getModule() + "/" + change.getFeature());
		// 60 plus the step of 5 is 65, which the engine and BeautyPrefs both receive as 0.65.
		assertEquals(0.65, change.getValue(), 1e-6);
		assertEquals(0.65, BeautyPrefs.getBlurStatus(), 1e-6);

		// filter "soft" (the third) at its default 30, stepped up, is shown again on reopening
		panelView().findViewById(R.id.tv_beauty_filter).performClick();
		ShadowLooper.idleMainLooper();
		RecyclerView filters = panelView().findViewById(R.id.rv_beauty_filter);
		// Adapter position 2 is the third filter.
		filters.findViewHolderForAdapterPosition(2).itemView.performClick();
		stepSlider(panelView());
		// 30 plus 5 is 35, stored as 0.35.
		assertEquals(0.35, BeautyPrefs.getFilterRouhe(), 1e-6);
		ShadowDialog.getLatestDialog().dismiss();
		// The same panel is shown again after its dialog was dismissed, so the adapter's values
		// must come from what was kept.
		panel.show();
		FilterAdapter reopened = (FilterAdapter) ((RecyclerView) panelView().findViewById(R.id.rv_beauty_filter)).getAdapter();
		assertEquals(0.35f, reopened.getItems().get(2).getValue(), 1e-6f);
		// The filter at position 1 still holds 0.3, so only the stepped filter changed.
		assertEquals(0.3f, reopened.getItems().get(1).getValue(), 1e-6f);
		panel.unregister();
	}
}
