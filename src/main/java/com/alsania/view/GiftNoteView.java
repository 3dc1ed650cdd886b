/*
 * Fills the note text and shifts it sideways to the selected cell, or hides it and, on release,
 * clears it.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** The gift panel's line that tells what the selected gift is (its note). */
public class GiftNoteView extends TextView {

	public GiftNoteView(Context context) {
		super(context);
	}

	public GiftNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the note over the gift's cell (anchor); position is the cell's index on its page. */
	public void showNote(View anchor, String description, int position) {
		setText(description);
		int[] anchorAt = new int[2];
		int[] parentAt = new int[2];
		anchor.getLocationInWindow(anchorAt);
		((View) getParent()).getLocationInWindow(parentAt);
		// The translation is the anchor's left minus the parent's left in window coordinates,
		// which lines the note up with the cell when the note's layout left is at its parent's
		// edge.
		setTranslationX(anchorAt[0] - parentAt[0]);
		setVisibility(View.VISIBLE);
	}

	public void hideNote() {
		setVisibility(View.GONE);
	}

	public void release() {
		hideNote();
		setText("");
	}
}
