/*
 * Ties the camera preview, the effect pipeline and the stream push together. init must come first:
 * it builds the publisher, gives the previewer its size and listener, stores the previewer as the
 * pipeline's preview source and builds the preview effect from the registry. Beauty, filter,
 * mirror, prop and watermark calls only write pipeline keys, which PipelineConfig pushes to the
 * attached effect. Publisher results come through onPublishError and move to the main thread
 * before reaching the LivingStartListener. release stops the push and frees the audio track,
 * camera and texture.
 */
package com.media.laifeng.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.garreza.CameraPreviewer;
import com.media.beauty.effect.EffectLoadRequest;
import com.media.beauty.effect.pipeline.PipelineConfig;
import com.media.beauty.effect.pipeline.PipelineProcessor;
import com.media.beauty.effect.pipeline.key.PipelineKey;
import com.media.beauty.effect.pipeline.key.PipelineKeys;
import com.media.beauty.effect.pipeline.key.ProcessorRegistry;
import com.media.beauty.effect.pipeline.source.PreviewSource;
import com.media.effect.beauty.data.BeautyChangeData;
import com.media.effect.pipeline.PreviewEffect;
import com.media.laifeng.AudioConfigProvider;
import com.media.laifeng.camera.CameraCallback;
import com.media.laifeng.camera.CameraManager;
import com.media.laifeng.camera.CameraSettings;
import com.media.laifeng.config.PreviewConfig;
import com.media.laifeng.stream.StreamController;
import com.media.live.PublisherManager;
import com.media.laifeng.video.watermark.WatermarkConfig;
import com.media.live.capture.FrameCapture;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The anchor's camera view while living: the camera preview, its effect pipeline (beauty and
 * filter settings) and the push of the stream through PublisherManager.
 */
public class CameraLivingView extends TextureView implements PublisherManager.PublishCallback {
	/**
	 * Resource keys, not processor keys, under which the view stores its filter, prop and mirror
	 * settings.
	 */
	public static final PipelineKey filterNameKey = PipelineKeys.create("filterName");
	public static final PipelineKey filterValueKey = PipelineKeys.create("filterValue");
	public static final PipelineKey faceEffectKey = PipelineKeys.create("faceEffect");
	public static final PipelineKey frontMirrorKey = PipelineKeys.create("frontMirror");

	public interface LivingStartListener {
		void onInitDone();

		void onStreamStarted();

		void onError(int errorCode);
	}

	/**
	 * Moves publisher reports onto the main thread before listeners see them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final StreamController streamController = new StreamController();
	private final CameraPreviewer previewer = new CameraPreviewer();
	private final PipelineConfig pipelineConfig = new PipelineConfig();
	/**
	 * Every key changeBeauty has written since the last reset, so resetBeauty knows what to
	 * remove; filter keys never go in here.
	 */
	private final List<PipelineKey> beautyKeys = new ArrayList<>();
	private PipelineProcessor previewEffect;
	private SurfaceTexture cameraTexture;
	private PublisherManager publisher;
	private LivingStartListener livingStartListener;
	private AudioConfigProvider audioConfig;
	private AudioTrack audioTrack;
	/**
	 * -1 means no sound yet, so the first chunk always counts as a new id and flushes the track.
	 */
	private int audioId = -1;
	private int audioSeq = -1;

	public CameraLivingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The camera is asked for the push size turned on its side, as cameras give landscape frames. */
	public void init(AudioConfigProvider config, TextureView remoteView) {
		audioConfig = config;
		publisher = new PublisherManager(streamController, this);
		publisher.attachPreview(config, remoteView);
		// E.g. the 720p preset of 720x1280 asks the camera for width 1280 and height 720.
		previewer.setConfig(new PreviewConfig(config.getHeight(), config.getWidth(), config.getFrameRate()));
		previewer.setListener(new CameraCallback() {
			@Override
			public void onLivingStarted() {
			}

			@Override
			public void onLevelChanged(int curLevel) {
			}

			@Override
			public void onPreviewStarted() {
				if (livingStartListener != null) {
					livingStartListener.onInitDone();
				}
			}

			@Override
			public void onError(int error) {
				if (livingStartListener != null) {
					livingStartListener.onError(error);
				}
			}
		});
		// Must come before create: the registry checks required keys against this configuration,
		// and attach hands the processor the previewer at once.
		pipelineConfig.set(PreviewSource.KEY, previewer);
		// Null when no factory is registered under the key; create throws when a required key is
		// missing.
		previewEffect = ProcessorRegistry.create(PreviewEffect.previewEffectKey, getContext(), pipelineConfig);
	}

	public void setLivingStartListener(LivingStartListener listener) {
		livingStartListener = listener;
	}

	/** The camera draws into a texture of its own, which the effect pipeline reads. */
	public void startPreview() {
		// Nothing starts, and no error is reported, until CameraSettings is enabled.
		if (!CameraSettings.isEnabled()) {
			return;
		}
		// Made once, detached from any GL context and not single-buffered, then reused by later
		// calls and by switchCamera.
		if (cameraTexture == null) {
			cameraTexture = new SurfaceTexture(false);
		}
		previewer.startPreview(getContext(), cameraTexture);
	}

	public void startStream(String roomId, String url) {
		publisher.startDefaultPublish(roomId, url, false);
	}

	/** PK: this anchor's stream joins the PK room wsAddr and goes out to url mixed with the other anchor's. */
	public void startPkStream(String roomId, String url, String wsAddr) {
		publisher.startCameraPublish(roomId, wsAddr, roomId, url, true);
	}

	public void restartStream(String url) {
		publisher.setStreamUrl(url);
	}

	public void stopStream() {
		publisher.stopAll();
	}

	/** PK: this anchor's stream goes to the PK room channelId, and the other anchor's is played there. */
	public void startRtc(String roomId, String channelId, String anchorId, String url) {
		publisher.startScreenPublish(roomId, channelId, url, true);
	}

	public void stopRtc() {
		publisher.stopScreenPublish(false);
	}

	public void setRemoteVolume(int volume) {
		publisher.setVolume(volume);
	}

	public void pauseCapture() {
		// Capture events go through the stream controller to the callback the publisher has set;
		// without one they are lost.
		streamController.cameraEvent(FrameCapture.EVENT_STOP);
	}

	public void resumeCapture() {
		streamController.cameraEvent(FrameCapture.EVENT_START);
	}

	public void pause() {
		publisher.pause();
	}

	public void resume() {
		publisher.resume();
	}

	/** The front and back cameras change places, and the preview goes on with the other one. */
	public void switchCamera() {
		// Reuses the texture made by startPreview, so startPreview must have run first.
		previewer.fallbackPreview(cameraTexture);
	}

	public void toggleTorch() {
		Camera camera = CameraManager.getInstance().getCamera();
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		// Any mode other than torch, including auto or none at all, turns the torch on; torch
		// turns it off.
		boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

	/** A tap focuses the camera on the spot touched (camera areas run from -1000 to 1000). */
	public void handleTouch(MotionEvent event) {
		Camera camera = CameraManager.getInstance().getCamera();
		// Only a finger lift counts, and a zero-sized view would divide by zero below.
		if (camera == null || event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getMaxNumFocusAreas() <= 0) {
			return;
		}
		// Maps the view onto -1000..1000: in a 1080-wide view, x 540 gives 0 and x 54 gives -900.
		int x = (int) (event.getX() * 2000 / getWidth()) - 1000;
		int y = (int) (event.getY() * 2000 / getHeight()) - 1000;
		// A 200-unit square around the tap, clipped to the range: a tap at -950 gives left -1000
		// and right -850.
		Rect area = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000), Math.min(x + 100, 1000), Math.min(y + 100, 1000));
		// Weight 1000 is the largest the camera API allows.
		parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
		camera.setParameters(parameters);
		// With a null callback, focusing runs but nothing is told when it ends.
		camera.autoFocus(null);
	}

	public void setFrontCameraMirror(boolean mirror) {
		// Stored boxed; each call pushes a fresh snapshot to the attached processors.
		pipelineConfig.set(frontMirrorKey, mirror);
	}

	public void setMuted(boolean muted) {
		publisher.enableMic(!muted);
	}

	/** A prop with state 0 takes the face effect off. */
	public void loadEffect(EffectLoadRequest request) {
		// Null removes the key, so processors no longer find a face effect.
		pipelineConfig.set(faceEffectKey, request.getState() == 0 ? null : request);
	}

	public void addWatermark(WatermarkConfig config) {
		// One key per watermark name, made as a resource key on demand, so a second watermark with
		// the same name replaces the first.
		pipelineConfig.set(PipelineKeys.create("watermark/" + config.getName()), config);
	}

	/** The capture volume of the last seconds, as JSON. */
	public String getStreamState(int seconds) {
		return publisher.getVolumeDbJson(seconds);
	}

	/**
	 * Regions {x, y, width, height} given in the pushed picture's pixels, in this view's pixels:
	 * the view shows the whole picture scaled to its size.
	 */
	public JSONArray convertJsonArray(JSONArray regions) throws Exception {
		// E.g. a 540x960 view showing a 720x1280 push scales by 0.75 both ways, so x 100 becomes
		// 75.
		float scaleX = (float) getWidth() / audioConfig.getWidth();
		float scaleY = (float) getHeight() / audioConfig.getHeight();
		JSONArray result = new JSONArray();
		for (int i = 0; i < regions.length(); i++) {
			JSONObject region = regions.getJSONObject(i);
			// Copies the whole region, so fields other than the four are kept.
			JSONObject converted = new JSONObject(region.toString());
			converted.put("x", Math.round(region.getDouble("x") * scaleX));
			converted.put("y", Math.round(region.getDouble("y") * scaleY));
			converted.put("width", Math.round(region.getDouble("width") * scaleX));
			converted.put("height", Math.round(region.getDouble("height") * scaleY));
			result.put(converted);
		}
		return result;
	}

	/**
	 * Plays sound sent in chunks, 16-bit PCM at the push's sample rate: chunk seq of sound id. A new
	 * id drops what is left of the last sound; a chunk older than the last one played is dropped.
	 */
	public void sendAudioData(byte[] data, int id, int seq, int len) {
		if (audioTrack == null) {
			// A channel count of 2 picks stereo; anything else, including the 1 the provider
			// gives, plays mono.
			int channels = audioConfig.getAudioChannelCount() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
			int bufferSize = AudioTrack.getMinBufferSize(audioConfig.getSampleRate(), channels, AudioFormat.ENCODING_PCM_16BIT);
			// Built on the first chunk only, with a buffer at least as big as that chunk, and set
			// playing at once so writes stream out.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioConfig.getSampleRate(), channels,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, len), AudioTrack.MODE_STREAM);
			audioTrack.play();
		}
		// E.g. id 5 with seq 0, 1, 1, 3, 2 plays 0, 1 and 3; then id 6 seq 0 flushes what is
		// queued and plays.
		if (id != audioId) {
			audioTrack.flush();
			audioId = id;
			audioSeq = -1;
		} else if (seq <= audioSeq) {
			return;
		}
		audioSeq = seq;
		// In stream mode this write blocks until the track has taken the data.
		audioTrack.write(data, 0, len);
	}

	/** Keeps the captured audio from now on, for getAudioData. */
	public void startAudioCapture() {
		publisher.startAudioCapture();
	}

	public byte[] getAudioData() {
		return publisher.getAudioData();
	}

	public void stopAudioCapture() {
		publisher.stopAudioCapture();
	}

	public void release() {
		// The push stops first, and the camera is released before its texture, so nothing still
		// draws into the texture when it goes.
		publisher.stopAll();
		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
		// Releases the shared singleton camera, not one owned by this view.
		CameraManager.getInstance().release();
		if (cameraTexture != null) {
			cameraTexture.release();
			cameraTexture = null;
		}
	}

	public void changeBeauty(BeautyChangeData data) {
		// Keys are cached per name, so the same module and feature always give the same key and
		// contains finds it.
		PipelineKey key = PipelineKeys.create(data.getModule() + "/" + data.getFeature());
		if (!beautyKeys.contains(key)) {
			beautyKeys.add(key);
		}
		// Stored as a Double and pushed to the processors right away.
		pipelineConfig.set(key, data.getValue());
	}

	/** Back to the engine's own beauty: every beauty setting leaves the pipeline; the filter stays. */
	public void resetBeauty() {
		for (PipelineKey key : beautyKeys) {
			// Each removal pushes its own snapshot, so processors see one update per key.
			pipelineConfig.set(key, null);
		}
		beautyKeys.clear();
	}

	public void setFilterName(String name) {
		pipelineConfig.set(filterNameKey, name);
	}

	public void setFilterValue(float value) {
		// Stored as a Float; filter name and strength live under separate keys.
		pipelineConfig.set(filterValueKey, value);
	}

	/** 0: the push started, and the camera's frames go out while it previews; else the push failed. */
	@Override
	public void onPublishError(int errorCode) {
		// Posted to the main thread whatever thread reports, so listeners always run there.
		mainHandler.post(() -> {
			if (errorCode == 0) {
				// Frames go out only when the preview is already running; otherwise no start event
				// is sent here.
				if (previewer.isPreviewing()) {
					streamController.cameraEvent(FrameCapture.EVENT_START);
				}
				if (livingStartListener != null) {
					livingStartListener.onStreamStarted();
				}
			} else if (livingStartListener != null) {
				livingStartListener.onError(errorCode);
			}
		});
	}
}
