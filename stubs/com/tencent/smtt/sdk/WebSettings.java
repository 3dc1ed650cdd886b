// Stand-in for Tencent X5's WebSettings: sets the android.webkit.WebSettings of the web view.
package com.tencent.smtt.sdk;

public class WebSettings {

	/**
	 * PluginState holds only ON in this stub; X5's, like android.webkit's, also has ON_DEMAND and
	 * OFF.
	 */
	public enum PluginState {
		ON
	}

	private final android.webkit.WebSettings settings;
	private PluginState pluginState;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setJavaScriptEnabled(boolean enabled) {
		settings.setJavaScriptEnabled(enabled);
	}

	public void setDomStorageEnabled(boolean enabled) {
		settings.setDomStorageEnabled(enabled);
	}

	public void setSupportZoom(boolean support) {
		settings.setSupportZoom(support);
	}

	public void setBuiltInZoomControls(boolean enabled) {
		settings.setBuiltInZoomControls(enabled);
	}

	public void setTextZoom(int textZoom) {
		settings.setTextZoom(textZoom);
	}

	public void setMixedContentMode(int mode) {
		settings.setMixedContentMode(mode);
	}

	public void setSupportMultipleWindows(boolean support) {
		settings.setSupportMultipleWindows(support);
	}

	public void setUseWideViewPort(boolean use) {
		settings.setUseWideViewPort(use);
	}

	public void setLoadWithOverviewMode(boolean overview) {
		settings.setLoadWithOverviewMode(overview);
	}

	/** android.webkit has no plugins any more; the state is only kept. */
	public void setPluginState(PluginState state) {
		pluginState = state;
	}
}
