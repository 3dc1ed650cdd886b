// Stands in for the app's backend: starts the HTTP API and XMPP stand-ins on 127.0.0.1, sharing one State, and points the app at them.
package standin.server;

import java.io.IOException;

public class StandIns {

	/** The setting that EnvConfig reads: the base URL of the HTTP stand-in. */
	public static final String SERVER_PROPERTY = "app.server";

	private static State state;
	private static HttpStandIn http;
	private static XmppStandIn xmpp;

	/** Starts both stand-ins once (later calls return the running state). */
	public static synchronized State start() throws IOException {
		if (state == null) {
			State s = new State();
			http = new HttpStandIn(s);
			http.start();
			xmpp = new XmppStandIn(s);
			s.xmppPort = xmpp.start();
			System.setProperty(SERVER_PROPERTY, http.base());
			state = s;
		}
		return state;
	}

	public static synchronized State state() {
		return state;
	}

	public static synchronized String httpBase() {
		return http == null ? null : http.base();
	}

	public static synchronized int xmppPort() {
		return state == null ? 0 : state.xmppPort;
	}

	/** Runs the stand-ins by themselves until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		System.out.println("HTTP stand-in " + httpBase() + ", XMPP stand-in 127.0.0.1:" + xmppPort());
		Thread.currentThread().join();
	}
}
