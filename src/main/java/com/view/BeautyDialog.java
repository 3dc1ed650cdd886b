/*
 * Shows a caller's view in a themed Android Dialog. The window's gravity, size and vertical offset
 * are set on its attributes before the dialog is shown. Dismissal is forwarded to a listener that
 * is stored separately, and dismiss closes the dialog only while it is showing.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** A dialog that shows a panel's view at one edge of the screen, e.g. the beauty panel at the bottom. */
public class BeautyDialog {
	private Dialog dialog;
	private DialogInterface.OnDismissListener dismissListener;

	/**
	 * cancelable 1 lets a touch outside close it; width and height are layout sizes (-1 match
	 * parent, -2 wrap content); yOffset moves it from the edge.
	 */
	public void show(Context context, View view, int cancelable, int gravity, int width, int height, int yOffset, int style) {
		// Each call to show builds a new Dialog and replaces the stored reference, so dismiss can
		// only reach the most recently shown dialog.
		dialog = new Dialog(context, style);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(cancelable == 1);
		Window window = dialog.getWindow();
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			params.gravity = gravity;
			params.width = width;
			params.height = height;
			params.y = yOffset;
			window.setAttributes(params);
		}
		// The listener is read when the dialog is dismissed, so setDismissListener takes effect
		// whether it is called before or after show.
		dialog.setOnDismissListener(dialogInterface -> {
			if (dismissListener != null) {
				dismissListener.onDismiss(dialogInterface);
			}
		});
		dialog.show();
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
