// Stand-in for Zego's ZegoSoundLevelMonitor: keeps its cycle, listener and running state; with no audio device it measures nothing.
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelMonitor {

	private static final ZegoSoundLevelMonitor INSTANCE = new ZegoSoundLevelMonitor();

	private int cycle = 200;
	private IZegoSoundLevelCallback callback;
	private boolean running;

	public static ZegoSoundLevelMonitor getInstance() {
		return INSTANCE;
	}

	/** The measuring period in milliseconds. */
	public boolean setCycle(int ms) {
		if (ms <= 0) {
			return false;
		}
		cycle = ms;
		return true;
	}

	public void setCallback(IZegoSoundLevelCallback callback) {
		this.callback = callback;
	}

	public boolean start() {
		// Only sets a flag; unlike Zego, no levels ever reach the callback.
		running = true;
		return true;
	}

	public boolean stop() {
		running = false;
		return true;
	}
}
