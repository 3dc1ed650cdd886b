// Stand-in for AndroidX Fragment (an AAR): a piece of a screen with its own view and lifecycle, run by a FragmentManager.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class Fragment implements LifecycleOwner {

	static final int INITIALIZING = 0;
	static final int CREATED = 1;
	static final int ACTIVITY_CREATED = 2;
	static final int STARTED = 3;
	static final int RESUMED = 4;

	int mState = INITIALIZING;
	FragmentActivity mHost;
	FragmentManager mFragmentManager;
	Fragment mParentFragment;
	FragmentManager mChildFragmentManager;
	Bundle mArguments;
	String mTag;
	int mContainerId;
	ViewGroup mContainer;
	View mView;
	boolean mAdded;
	boolean mHidden;
	boolean mDetached;
	boolean mUserVisibleHint = true;
	private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

	public Fragment() {
	}

	public static Fragment instantiate(Context context, String fname) {
		return instantiate(context, fname, null);
	}

	public static Fragment instantiate(Context context, String fname, Bundle args) {
		try {
			Fragment f = (Fragment) context.getClassLoader().loadClass(fname).getConstructor().newInstance();
			if (args != null) {
				args.setClassLoader(f.getClass().getClassLoader());
				f.setArguments(args);
			}
			return f;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Unable to instantiate fragment " + fname, e);
		}
	}

	@Override
	public Lifecycle getLifecycle() {
		return mLifecycleRegistry;
	}

	public LifecycleOwner getViewLifecycleOwner() {
		return this;
	}

	public void setArguments(Bundle args) {
		mArguments = args;
	}

	public final Bundle getArguments() {
		return mArguments;
	}

	public final FragmentActivity getActivity() {
		return mHost;
	}

	public Context getContext() {
		return mHost;
	}

	public final Context requireContext() {
		if (mHost == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to a context.");
		}
		return mHost;
	}

	public final Resources getResources() {
		return mHost.getResources();
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public final String getString(int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public View getView() {
		return mView;
	}

	public final String getTag() {
		return mTag;
	}

	public final int getId() {
		return mContainerId;
	}

	public final boolean isAdded() {
		return mHost != null && mAdded;
	}

	public final boolean isDetached() {
		return mDetached;
	}

	public final boolean isHidden() {
		return mHidden;
	}

	public final boolean isVisible() {
		return isAdded() && !mHidden && mView != null && mView.getWindowToken() != null
				&& mView.getVisibility() == View.VISIBLE;
	}

	public final boolean isResumed() {
		return mState >= RESUMED;
	}

	public final Fragment getParentFragment() {
		return mParentFragment;
	}

	public final FragmentManager getFragmentManager() {
		return mFragmentManager;
	}

	public final FragmentManager getChildFragmentManager() {
		if (mChildFragmentManager == null) {
			mChildFragmentManager = new FragmentManager(null, this);
			mChildFragmentManager.dispatchState(mState);
		}
		return mChildFragmentManager;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		mUserVisibleHint = isVisibleToUser;
	}

	public boolean getUserVisibleHint() {
		return mUserVisibleHint;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mHost);
	}

	public void startActivity(Intent intent) {
		mHost.startActivity(intent);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		mHost.startActivityFromFragment(this, intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public final void requestPermissions(String[] permissions, int requestCode) {
		mHost.requestPermissionsFromFragment(this, permissions, requestCode);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onLowMemory() {
	}

	public void onAttach(Context context) {
		if (context instanceof Activity) {
			onAttach((Activity) context);
		}
	}

	@Deprecated
	public void onAttach(Activity activity) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onHiddenChanged(boolean hidden) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroyView() {
	}

	public void onDestroy() {
	}

	public void onDetach() {
	}

	// steps run by the FragmentManager, one state at a time

	void performAttach(FragmentActivity host) {
		mHost = host;
		onAttach((Context) host);
	}

	void performCreate() {
		onCreate(null);
		mState = CREATED;
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchState(CREATED);
		}
	}

	void performCreateView(ViewGroup container) {
		mContainer = container;
		mView = onCreateView(getLayoutInflater(), container, null);
		if (mView != null) {
			if (container != null) {
				if (mView.getParent() instanceof ViewGroup) {
					((ViewGroup) mView.getParent()).removeView(mView);
				}
				container.addView(mView);
			}
			if (mHidden) {
				mView.setVisibility(View.GONE);
			}
			onViewCreated(mView, null);
		}
		onActivityCreated(null);
		mState = ACTIVITY_CREATED;
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchState(ACTIVITY_CREATED);
		}
	}

	void performStart() {
		onStart();
		mState = STARTED;
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchState(STARTED);
		}
	}

	void performResume() {
		onResume();
		mState = RESUMED;
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchState(RESUMED);
		}
	}

	void performPause() {
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchState(STARTED);
		}
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
		onPause();
		mState = STARTED;
	}

	void performStop() {
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchState(ACTIVITY_CREATED);
		}
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		onStop();
		mState = ACTIVITY_CREATED;
	}

	void performDestroyView() {
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchState(CREATED);
		}
		onDestroyView();
		if (mContainer != null && mView != null && mView.getParent() == mContainer) {
			mContainer.removeView(mView);
		}
		mView = null;
		mContainer = null;
		mState = CREATED;
	}

	void performDestroy() {
		if (mChildFragmentManager != null) {
			mChildFragmentManager.dispatchState(INITIALIZING);
		}
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
		onDestroy();
		mState = INITIALIZING;
	}

	void performDetach() {
		onDetach();
		mHost = null;
		mChildFragmentManager = null;
	}
}
