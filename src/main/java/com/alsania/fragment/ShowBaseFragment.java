/*
 * Base fragment with no view, setup or refresh logic, for subclasses to override.
 */
package com.alsania.fragment;

import android.view.View;

public abstract class ShowBaseFragment extends BaseFragment {

	@Override
	public void refreshData() {

	}

	@Override
	protected View createView() {
		return null;
	}

	@Override
	protected void initViews() {

	}

}
