// Stand-in for AndroidX databinding's ViewDataBinding (an AAR): the base of the app's binding classes; finds a layout's views and runs its bindings.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.util.WeakHashMap;

public abstract class ViewDataBinding {

	/** The layouts that a binding layout includes; the app's bindings have none. */
	protected static class IncludedLayouts {
	}

	private static final WeakHashMap<View, ViewDataBinding> sBindings = new WeakHashMap<>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private final View mRoot;
	private LifecycleOwner mLifecycleOwner;
	private boolean mPendingRebind;
	private final Runnable mRebind = new Runnable() {
		@Override
		public void run() {
			mPendingRebind = false;
			executePendingBindings();
		}
	};

	/**
	 * bindingComponent and localFieldCount are ignored. Unlike AndroidX, no observers are made for
	 * the layout's observable fields, so their changes never request a rebind.
	 */
	protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
		mRoot = root;
	}

	public View getRoot() {
		return mRoot;
	}

	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		mLifecycleOwner = lifecycleOwner;
	}

	public LifecycleOwner getLifecycleOwner() {
		return mLifecycleOwner;
	}

	public abstract boolean setVariable(int variableId, Object value);

	public abstract boolean hasPendingBindings();

	public abstract void invalidateAll();

	protected abstract void executeBindings();

	public void executePendingBindings() {
		if (hasPendingBindings()) {
			executeBindings();
		}
	}

	/**
	 * mLifecycleOwner is ignored here. AndroidX skips the rebind while the owner is below STARTED,
	 * and posts through Choreographer on newer APIs.
	 */
	protected void requestRebind() {
		if (!mPendingRebind) {
			mPendingRebind = true;
			sHandler.post(mRebind);
		}
	}

	public void unbind() {
		sHandler.removeCallbacks(mRebind);
		mPendingRebind = false;
	}

	protected void setRootTag(View view) {
		sBindings.put(view, this);
	}

	protected void setRootTag(View[] views) {
		for (View v : views) {
			sBindings.put(v, this);
		}
	}

	static ViewDataBinding getBinding(View view) {
		return sBindings.get(view);
	}

	/**
	 * The includes argument is ignored, so unlike AndroidX, no included layout's views are mapped.
	 */
	protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
			IncludedLayouts includes, SparseIntArray viewsWithIds) {
		Object[] bindings = new Object[numBindings];
		mapBindings(root, bindings, viewsWithIds, true);
		return bindings;
	}

	protected static Object[] mapBindings(DataBindingComponent bindingComponent, View[] roots, int numBindings,
			IncludedLayouts includes, SparseIntArray viewsWithIds) {
		Object[] bindings = new Object[numBindings];
		for (View root : roots) {
			mapBindings(root, bindings, viewsWithIds, true);
		}
		return bindings;
	}

	/**
	 * Puts each view in its slot: a root tagged "layout/NAME_N" in slot N, a view tagged "binding_N"
	 * in slot N, and a view whose id is in viewsWithIds in that id's slot.
	 */
	private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
		Object tag = view.getTag();
		int index = -1;
		if (tag instanceof String) {
			String s = (String) tag;
			if (isRoot && s.startsWith("layout/")) {
				index = parseSuffix(s);
			} else if (s.startsWith("binding_")) {
				index = parseSuffix(s);
			}
		}
		if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
			index = viewsWithIds.get(view.getId(), -1);
		}
		if (index >= 0 && index < bindings.length && bindings[index] == null) {
			bindings[index] = view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
			}
		}
	}

	private static int parseSuffix(String tag) {
		int underscore = tag.lastIndexOf('_');
		try {
			return Integer.parseInt(tag.substring(underscore + 1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
