/*
 * Holds the request layer's process-wide settings in one eagerly created instance. init must run
 * first: it writes the server address into ApiConfig and keeps the config and the application. The
 * optional callback supplies the context when none was given, names the top activity and hears
 * about invalid sessions. Getters return null until the parts they read are set.
 */
package com.taltatec;

import android.app.Application;
import android.content.Context;

/**
 * The request layer's hold on the app: the server it talks to, this app's settings, and the app's
 * answer when the server says the session is no longer valid.
 */
public class App {
	private static final App instance = new App();

	/** Logs each request and answer. */
	public boolean debug;

	private SdkConfig config;
	private Application application;
	private SessionCallback sessionCallback;

	/** What the app does when the session ends, and what it tells about itself. */
	public interface SessionCallback {
		void onSessionExpired();

		Application getApp();

		String getTopActivityName();
	}

	public static App getInstance() {
		return instance;
	}

	public void init(String apiBaseUrl, String serverHost, SdkConfig config, Application application) {
		// Adds a trailing slash only when it is missing: "api" becomes "api/" and "api/" stays as
		// it is. A null apiBaseUrl throws.
		ApiConfig.baseUrl = apiBaseUrl.endsWith("/") ? apiBaseUrl : apiBaseUrl + "/";
		ApiConfig.serverHost = serverHost;
		this.config = config;
		this.application = application;
	}

	public void setSessionCallback(SessionCallback callback) {
		this.sessionCallback = callback;
	}

	/** The request layer sends no session of its own: nothing keeps it. */
	public void setSessionId(String sessionId) {
	}

	public Context getContext() {
		// The application passed to init wins; the callback's app is used only as a fallback.
		if (application != null)
			return application;
		return sessionCallback != null ? sessionCallback.getApp() : null;
	}

	/** The key that encrypted answers are read with: the app's secret. */
	public String getDecryptKey() {
		return config == null ? null : config.secret;
	}

	public String getCurrentActivityName() {
		return sessionCallback == null ? null : sessionCallback.getTopActivityName();
	}

	/** The server refused the session: the app is told once per refusal. */
	public void handleInvalidSession() {
		// With no callback set, the refusal is dropped.
		if (sessionCallback != null)
			sessionCallback.onSessionExpired();
	}

	/**
	 * Package-private, so only classes in com.taltatec read the config.
	 */
	SdkConfig getConfig() {
		return config;
	}
}
