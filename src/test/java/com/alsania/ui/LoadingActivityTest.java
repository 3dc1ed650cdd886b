package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.alsania.utils.PreferenceUtils;
import com.leisi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up: a first run shows the welcome terms; accepting them is remembered, so the next start
 * goes on without them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void firstRunAsksForTheTermsAndRemembersAcceptance() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		TextView title = terms.findViewById(R.id.tv_custom_notice_dialog_title);
		assertEquals(terms.getContext().getString(R.string.agreement_rule), title.getText().toString());

		terms.findViewById(R.id.tv_dialog_use).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceUtils.isMsgRuleShown());

		Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog next = ShadowDialog.getLatestDialog();
		assertNotSame(terms, next);
		assertTrue(next.findViewById(R.id.tv_custom_notice_dialog_title) == null);
	}
}
