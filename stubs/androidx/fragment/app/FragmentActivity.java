// Stand-in for AndroidX FragmentActivity (an AAR): an Activity that runs its fragments' lifecycle along with its own.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import java.util.ArrayList;

public class FragmentActivity extends Activity implements LifecycleOwner, ViewModelStoreOwner {

	private final FragmentManager mFragments = new FragmentManager(this, null);
	private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
	private ViewModelStore mViewModelStore;
	private final ArrayList<Fragment> mRequestFragments = new ArrayList<>();

	public FragmentManager getSupportFragmentManager() {
		return mFragments;
	}

	@Override
	public Lifecycle getLifecycle() {
		return mLifecycleRegistry;
	}

	@Override
	public ViewModelStore getViewModelStore() {
		if (mViewModelStore == null) {
			mViewModelStore = new ViewModelStore();
		}
		return mViewModelStore;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
		mFragments.dispatchState(Fragment.CREATED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
		mFragments.dispatchState(Fragment.STARTED);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
		mFragments.dispatchState(Fragment.RESUMED);
	}

	@Override
	protected void onPause() {
		mFragments.dispatchState(Fragment.STARTED);
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
		super.onPause();
	}

	@Override
	protected void onStop() {
		mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mFragments.dispatchState(Fragment.INITIALIZING);
		mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
		if (mViewModelStore != null && !isChangingConfigurations()) {
			mViewModelStore.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!mFragments.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	/** Like startActivityFromFragment: the result comes back to the fragment. */
	public void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
		if ((requestCode & 0xffff0000) != 0) {
			throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
		}
		requestPermissions(permissions, ((requestIndex(fragment) + 1) << 16) + requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		int index = requestCode >> 16;
		if (index > 0 && index <= mRequestFragments.size()) {
			mRequestFragments.get(index - 1).onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for (Fragment f : mFragments.getFragments()) {
			f.onLowMemory();
		}
	}

	private int requestIndex(Fragment fragment) {
		int index = mRequestFragments.indexOf(fragment);
		if (index < 0) {
			mRequestFragments.add(fragment);
			index = mRequestFragments.size() - 1;
		}
		return index;
	}

	/** A fragment's request code carries the fragment's number in its high 16 bits, so the result goes back to it. */
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		if (requestCode == -1) {
			startActivityForResult(intent, -1);
			return;
		}
		if ((requestCode & 0xffff0000) != 0) {
			throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
		}
		startActivityForResult(intent, ((requestIndex(fragment) + 1) << 16) + requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index = requestCode >> 16;
		if (index > 0 && index <= mRequestFragments.size()) {
			mRequestFragments.get(index - 1).onActivityResult(requestCode & 0xffff, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
