/*
 * Exposes a view's LinearLayout weight through setWeight, which logs the value and reassigns the
 * layout params so the parent lays out again. The view's params must be LinearLayout.LayoutParams,
 * or the cast fails.
 */
package com.alsania.show.view;

import android.view.View;
import android.widget.LinearLayout;

import com.alsania.utils.AppLog;

public class PkViewWrapper {
	private View mView;
	
	public PkViewWrapper(View View) {
		mView = View;
	}

	// 给父容器的view的大小赋值
	public void setWeight(float weight) {
		
		AppLog.logDebug("pkAnimator", "setWeight is "+weight);
		LinearLayout.LayoutParams lp=((LinearLayout.LayoutParams) mView
				.getLayoutParams());
		lp.weight=weight;
		mView.setLayoutParams(lp);
	}


}
