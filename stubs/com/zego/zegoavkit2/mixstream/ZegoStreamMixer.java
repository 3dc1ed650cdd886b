// Stand-in for Zego's ZegoStreamMixer: the mix server takes, keeps and ends mix tasks and answers each config; no media.
package com.zego.zegoavkit2.mixstream;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ZegoStreamMixer {

	/** Error codes of this stand-in: no task id, no input list or an input without a stream, no output. */
	static final int ERROR_NO_TASK_ID = 1;
	static final int ERROR_BAD_INPUT = 2;
	static final int ERROR_NO_OUTPUT = 3;

	/** The mix tasks running on the (stand-in) server, by task id. */
	private static final Map<String, ZegoMixStreamConfig> tasks = new HashMap<>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IZegoMixStreamExCallback callback;

	public void setMixStreamExCallback(IZegoMixStreamExCallback callback) {
		this.callback = callback;
	}

	/**
	 * Starts or updates the task under taskId; an empty input list ends it. The answer comes
	 * through the callback on the main thread.
	 */
	public boolean mixStreamEx(ZegoMixStreamConfig config, final String taskId) {
		if (config == null) {
			return false;
		}
		final int error = check(config, taskId);
		if (error == 0) {
			synchronized (tasks) {
				if (config.inputStreamList.length == 0) {
					tasks.remove(taskId);
				} else {
					tasks.put(taskId, config);
				}
			}
		}
		final IZegoMixStreamExCallback cb = callback;
		if (cb != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					cb.onMixStreamExConfigUpdate(error, taskId, new ZegoMixStreamResultEx());
				}
			});
		}
		return true;
	}

	private static int check(ZegoMixStreamConfig config, String taskId) {
		if (TextUtils.isEmpty(taskId)) {
			return ERROR_NO_TASK_ID;
		}
		if (config.inputStreamList == null) {
			return ERROR_BAD_INPUT;
		}
		if (config.inputStreamList.length == 0) {
			return 0;
		}
		for (ZegoMixStreamInfo input : config.inputStreamList) {
			if (input == null || TextUtils.isEmpty(input.streamID)) {
				return ERROR_BAD_INPUT;
			}
		}
		if (config.outputList == null || config.outputList.length == 0) {
			return ERROR_NO_OUTPUT;
		}
		for (ZegoMixStreamOutput output : config.outputList) {
			if (output == null || TextUtils.isEmpty(output.target)) {
				return ERROR_NO_OUTPUT;
			}
		}
		return 0;
	}
}
