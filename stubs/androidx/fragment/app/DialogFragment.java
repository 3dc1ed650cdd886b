// Stand-in for AndroidX DialogFragment (an AAR): a fragment whose view is shown in a Dialog.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

	public static final int STYLE_NORMAL = 0;
	public static final int STYLE_NO_TITLE = 1;

	private int mStyle = STYLE_NORMAL;
	private int mTheme;
	private boolean mCancelable = true;
	private Dialog mDialog;
	private boolean mDismissed = true;

	public void setStyle(int style, int theme) {
		mStyle = style;
		mTheme = theme;
	}

	public void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		if (mDialog != null) {
			mDialog.setCancelable(cancelable);
		}
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public void show(FragmentManager manager, String tag) {
		mDismissed = false;
		manager.beginTransaction().add(this, tag).commit();
	}

	public void dismiss() {
		// AndroidX's dismiss commits without allowing state loss and throws once state is saved;
		// this stub never does.
		dismissAllowingStateLoss();
	}

	public void dismissAllowingStateLoss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mFragmentManager != null) {
			mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), mTheme);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dismissAllowingStateLoss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDialog = onCreateDialog(savedInstanceState);
		if (mStyle == STYLE_NO_TITLE) {
			mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		}
		if (getView() != null) {
			// There is no check on the view's parent here; AndroidX throws IllegalStateException
			// when the fragment's view is already attached to a container.
			mDialog.setContentView(getView());
		}
		mDialog.setCancelable(mCancelable);
		mDialog.setOnDismissListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mDialog != null) {
			mDialog.show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mDialog != null) {
			mDialog.hide();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mDialog != null) {
			mDialog.setOnDismissListener(null);
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
