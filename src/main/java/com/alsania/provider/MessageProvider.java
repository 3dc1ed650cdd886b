/*
 * Lets the resend logic read a chat message's state by its server seq, and change that state only
 * from an expected old value.
 */
package com.alsania.provider;

/**
 * The message store that MessageManager asks, while it resends a chat message, for the message's
 * state (2 while waiting for the server, 4 once given up).
 */
public interface MessageProvider {

	int getMessageState(String seq);

	/** Sets the state to state only where it is still oldState; true when no such message was found. */
	boolean compareAndSetState(String seq, int oldState, int state);
}
