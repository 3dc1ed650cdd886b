// Stand-in for the modified Smack 3.2 XMPPConnection that the app was built with: Smack's own
// connection, which can also tell whether a packet listener is registered.
package org.jivesoftware.smack.ext;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;

public class XMPPConnection extends org.jivesoftware.smack.XMPPConnection {

	public XMPPConnection(ConnectionConfiguration config) {
		super(config);
	}

	public boolean containPacketListener(PacketListener listener) {
		return recvListeners.containsKey(listener);
	}
}
