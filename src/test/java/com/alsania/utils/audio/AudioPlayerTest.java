/*
 * Plays a voice URL through the AudioPlayer from getInstance while ShadowMediaPlayer decides what
 * that URL's data source does. Before playing, each test registers either media info or an
 * exception for the source and sets a listener that logs events. Advancing the main looper's clock
 * then drives preparation, playback and completion. The events list belongs to each test instance,
 * so each test sees only its own events.
 */
package com.alsania.utils.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A voice message of the private chat played as ChatAdapter plays it. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();

	private void listen(final AudioPlayer player) {
		// The listener is replaced in every test, because both tests get their player from
		// getInstance; resume is called from onPrepared, which is how playback starts here after
		// preparation.
		player.setPlayListener(new AudioPlayer.AudioPlayListener() {
			@Override
			public void onPrepared() {
				events.add("start");
				player.resume();
			}

			@Override
			public void onError(Exception e) {
				events.add("error");
			}

			@Override
			public void onComplete() {
				events.add("complete");
			}
		});
	}

	@Test
	public void aVoiceMessageIsPreparedPlayedToItsEndAndReported() {
		String url = "http://files.example/voice/1.aac";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)),
				new ShadowMediaPlayer.MediaInfo(3000, 100));
		AudioPlayer player = AudioPlayer.getInstance();
		listen(player);

		player.play(url, context);
		// 200 ms is past the 100 ms preparation, so onPrepared has run and resumed playback.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(player.isPlaying());
		// Four more seconds pass the 3000 ms duration, so completion fires and playing stops.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

		assertFalse(player.isPlaying());
		assertEquals("[start, complete]", events.toString());
	}

	@Test
	public void aVoiceMessageThatCannotBeReadIsReportedAsAnError() {
		String url = "http://files.example/voice/missing.aac";
		// Setting this source as the data source throws the given IOException, so preparation
		// never happens.
		ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(url)), new IOException("gone"));
		AudioPlayer player = AudioPlayer.getInstance();
		listen(player);

		player.play(url, context);
		ShadowLooper.idleMainLooper();

		assertFalse(player.isPlaying());
		// Only an error is logged: onPrepared never ran, so no start appears.
		assertEquals("[error]", events.toString());
	}
}
