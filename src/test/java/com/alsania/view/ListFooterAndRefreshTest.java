/*
 * Checks two list helpers on plain Robolectric activities. LoadingMoreView inflates its footer
 * view and then switches which parts are shown and what the hint says for each load state. A
 * PullToRefreshView taken from an inflated dialog layout calls its header listener once when a
 * refresh starts, and swaps its header label between the refreshing and pull texts as the refresh
 * starts and completes.
 */
package com.alsania.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alsania.ui.HomeActivityTest;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The paging footer and the pull-to-refresh header that the list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListFooterAndRefreshTest {

	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void footerShowsLoadingThenNoMoreThenSearchEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingMoreView footer = new LoadingMoreView(activity);
		// Views are looked up in the root that inflateView returns, because setLoadState changes
		// that same view tree.
		View root = footer.inflateView();
		TextView hint = root.findViewById(R.id.tv_loading_more);

		footer.setLoadState(1);
		// State 1 shows the spinner with the loading text.
		assertEquals(View.VISIBLE, root.findViewById(R.id.pb_loading_more).getVisibility());
		assertEquals(activity.getString(R.string.now_upload), hint.getText().toString());

		footer.setLoadState(2);
		// State 2 hides the spinner and switches the same hint to the no-more text.
		assertEquals(View.GONE, root.findViewById(R.id.pb_loading_more).getVisibility());
		assertEquals(activity.getString(R.string.not_have_more), hint.getText().toString());

		footer.setLoadState(4);
		// State 4 hides the whole loading row and shows the separate search-end view instead.
		assertEquals(View.GONE, root.findViewById(R.id.linearLayout1).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_search_no_more).getVisibility());
	}

	@Test
	public void headerRefreshCallsListenerAndCompleteRestoresPullLabel() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The refresh view is taken from this dialog layout, which is inflated without a parent.
		View dialog = View.inflate(activity, R.layout.show_room_manage_dialog, null);
		PullToRefreshView refreshView = dialog.findViewById(R.id.refresh_room_manage_view);
		// A one-element array lets the lambda change the count it records.
		final int[] refreshes = {0};
		refreshView.setOnHeaderRefreshListener(view -> refreshes[0]++);
		TextView headerText = refreshView.findViewById(R.id.pull_to_refresh_text);

		refreshView.startHeaderRefresh();
		// The listener has run once by the time startHeaderRefresh returns.
		assertEquals(1, refreshes[0]);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), headerText.getText().toString());

		refreshView.completeHeaderRefresh();
		// Completing does not call the listener again; it only puts the pull label back.
		assertEquals(1, refreshes[0]);
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), headerText.getText().toString());
	}
}
