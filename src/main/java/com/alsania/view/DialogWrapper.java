/*
 * Three show overloads, each passing its arguments unchanged to the matching PopupDialog method
 * and returning the Dialog that method gives back.
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * The popup dialog under the name most screens use; show is showDialog.
 */
public class DialogWrapper extends PopupDialog {

	public Dialog show(Context context, View contentView, float ratio, int gravity) {
		return showDialog(context, contentView, ratio, gravity);
	}

	public Dialog show(Context context, View contentView, float ratio, int gravity, int width, int height, int animStyleId) {
		return showDialogAt(context, contentView, ratio, gravity, width, height, animStyleId);
	}

	public Dialog show(Context context, View contentView, float ratio, int gravity, int width, int height, int animStyleId, int dialogStyleId) {
		return showDialogWithStyle(context, contentView, ratio, gravity, width, height, animStyleId, dialogStyleId);
	}
}
