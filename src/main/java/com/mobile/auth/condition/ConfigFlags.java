/*
 * Ready exactly while the last setEnabled call passed true; false until then.
 */
package com.mobile.auth.condition;

/**
 * The switch that turns loading on or off.
 */
public class ConfigFlags implements Provider {

	/**
	 * volatile, so a change made on one thread is seen by isReady on another.
	 */
	private volatile boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isReady() {
		return enabled;
	}
}
