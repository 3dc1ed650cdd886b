/*
 * Carries an action code and, for links, an address from a chat message to the room fragment. A
 * tap does nothing while the activity's liveFragment is null.
 */
package com.alsania.utils;

import android.text.style.ClickableSpan;
import android.view.View;

import com.alsania.ui.show.AudioShowActivity;

/**
 * A clickable part of a room chat message: a guide's action (100 to 103) or a link, handed to the
 * room fragment's action handler.
 */
public class ActionSpan extends ClickableSpan {

	private AudioShowActivity context;
	private int action;
	private String url;

	public ActionSpan(AudioShowActivity context, int action) {
		this.context = context;
		this.action = action;
	}

	/**
	 * Link spans always use action 1, so the handler receives 1 together with the address.
	 */
	public ActionSpan(AudioShowActivity context, String url) {
		this(context, 1);
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		if (context.liveFragment != null) {
			context.liveFragment.handleUserCardAction(action, url);
		}
	}
}
