package com.media.laifeng.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The anchor's camera view while living: the camera preview, its effect pipeline (beauty and
 * filter settings) and the push of the stream through PublisherManager.
 */
public class CameraLivingView extends TextureView implements PublisherManager.PublishCallback {
	public static final PipelineKey filterNameKey = PipelineKeys.create("filterName");
	public static final PipelineKey filterValueKey = PipelineKeys.create("filterValue");
	public static final PipelineKey faceEffectKey = PipelineKeys.create("faceEffect");
	public static final PipelineKey frontMirrorKey = PipelineKeys.create("frontMirror");

	public interface LivingStartListener {
		void onInitDone();

		void onStreamStarted();

		void onError(int errorCode);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final StreamController streamController = new StreamController();
	private final CameraPreviewer previewer = new CameraPreviewer();
	private final PipelineConfig pipelineConfig = new PipelineConfig();
	private final List<PipelineKey> beautyKeys = new ArrayList<>();
	private PipelineProcessor previewEffect;
	private SurfaceTexture cameraTexture;
	private PublisherManager publisher;
	private LivingStartListener livingStartListener;

	public CameraLivingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The camera is asked for the push size turned on its side, as cameras give landscape frames. */
	public void init(AudioConfigProvider config, TextureView remoteView) {
		publisher = new PublisherManager(streamController, this);
		publisher.attachPreview(config, remoteView);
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
		pipelineConfig.set(PreviewSource.KEY, previewer);
		previewEffect = ProcessorRegistry.create(PreviewEffect.previewEffectKey, getContext(), pipelineConfig);
	}

	public void setLivingStartListener(LivingStartListener listener) {
		livingStartListener = listener;
	}

	/** The camera draws into a texture of its own, which the effect pipeline reads. */
	public void startPreview() {
		if (!CameraSettings.isEnabled()) {
			return;
		}
		if (cameraTexture == null) {
			cameraTexture = new SurfaceTexture(false);
		}
		previewer.startPreview(getContext(), cameraTexture);
	}

	public void startStream(String roomId, String url) {
		publisher.startDefaultPublish(roomId, url, false);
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
		publisher.setBitrate(volume);
	}

	public void pauseCapture() {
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
		previewer.fallbackPreview(cameraTexture);
	}

	public void toggleTorch() {
		Camera camera = CameraManager.getInstance().getCamera();
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
	}

	public void setFrontCameraMirror(boolean mirror) {
		pipelineConfig.set(frontMirrorKey, mirror);
	}

	public void setMuted(boolean muted) {
		publisher.enableMic(!muted);
	}

	/** A prop with state 0 takes the face effect off. */
	public void loadEffect(EffectLoadRequest request) {
		pipelineConfig.set(faceEffectKey, request.getState() == 0 ? null : request);
	}

	public void addWatermark(WatermarkConfig config) {
		pipelineConfig.set(PipelineKeys.create("watermark/" + config.getName()), config);
	}

	/** The capture volume of the last seconds, as JSON. */
	public String getStreamState(int seconds) {
		return publisher.getStreamInfo(seconds);
	}

	/** Keeps the captured audio from now on, for getAudioData. */
	public void startAudioCapture() {
		publisher.stopScreen();
	}

	public byte[] getAudioData() {
		return publisher.getScreenFrame();
	}

	public void stopAudioCapture() {
		publisher.releaseScreen();
	}

	public void release() {
		publisher.stopAll();
		CameraManager.getInstance().release();
		if (cameraTexture != null) {
			cameraTexture.release();
			cameraTexture = null;
		}
	}

	public void changeBeauty(BeautyChangeData data) {
		PipelineKey key = PipelineKeys.create(data.getModule() + "/" + data.getFeature());
		if (!beautyKeys.contains(key)) {
			beautyKeys.add(key);
		}
		pipelineConfig.set(key, data.getValue());
	}

	/** Back to the engine's own beauty: every beauty setting leaves the pipeline; the filter stays. */
	public void resetBeauty() {
		for (PipelineKey key : beautyKeys) {
			pipelineConfig.set(key, null);
		}
		beautyKeys.clear();
	}

	public void setFilterName(String name) {
		pipelineConfig.set(filterNameKey, name);
	}

	public void setFilterValue(float value) {
		pipelineConfig.set(filterValueKey, value);
	}

	/** 0: the push started, and the camera's frames go out while it previews; else the push failed. */
	@Override
	public void onPublishError(int errorCode) {
		mainHandler.post(() -> {
			if (errorCode == 0) {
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
