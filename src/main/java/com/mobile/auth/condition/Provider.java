/*
 * ConfigFlags and ComponentCache implement it, each answering isReady from its own state.
 */
package com.mobile.auth.condition;

/**
 * One condition a loader needs before it goes on.
 */
public interface Provider {

	boolean isReady();
}
