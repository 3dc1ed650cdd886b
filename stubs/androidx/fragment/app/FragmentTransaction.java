// Stand-in for AndroidX FragmentTransaction (an AAR): a list of fragment operations that its FragmentManager carries out.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {

	private static final int ADD = 1, REMOVE = 2, HIDE = 3, SHOW = 4, DETACH = 5, ATTACH = 6, REPLACE = 7;

	private static final class Op {
		int cmd;
		final Fragment fragment;
		ArrayList<Fragment> replaced;

		Op(int cmd, Fragment fragment) {
			this.cmd = cmd;
			this.fragment = fragment;
		}
	}

	private final FragmentManager mManager;
	private final ArrayList<Op> mOps = new ArrayList<>();
	boolean mAddToBackStack;
	private boolean mCommitted;

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction add(Fragment fragment, String tag) {
		return add(0, fragment, tag);
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment) {
		return add(containerViewId, fragment, null);
	}

	public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
		set(fragment, containerViewId, tag);
		mOps.add(new Op(ADD, fragment));
		return this;
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment) {
		return replace(containerViewId, fragment, null);
	}

	public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
		set(fragment, containerViewId, tag);
		mOps.add(new Op(REPLACE, fragment));
		return this;
	}

	public FragmentTransaction remove(Fragment fragment) {
		mOps.add(new Op(REMOVE, fragment));
		return this;
	}

	public FragmentTransaction hide(Fragment fragment) {
		mOps.add(new Op(HIDE, fragment));
		return this;
	}

	public FragmentTransaction show(Fragment fragment) {
		mOps.add(new Op(SHOW, fragment));
		return this;
	}

	public FragmentTransaction detach(Fragment fragment) {
		mOps.add(new Op(DETACH, fragment));
		return this;
	}

	public FragmentTransaction attach(Fragment fragment) {
		mOps.add(new Op(ATTACH, fragment));
		return this;
	}

	/**
	 * The name is ignored in this stub; the library stores it on the back stack entry.
	 */
	public FragmentTransaction addToBackStack(String name) {
		mAddToBackStack = true;
		return this;
	}

	/**
	 * Unlike the library, this stub never throws after the state is saved, and returns 0 instead
	 * of the back stack id or a negative value.
	 */
	public int commit() {
		return commitAllowingStateLoss();
	}

	public int commitAllowingStateLoss() {
		checkOnce();
		mManager.enqueue(this);
		return 0;
	}

	/**
	 * The library throws when addToBackStack was called before commitNow; this stub runs the
	 * transaction anyway.
	 */
	public void commitNow() {
		commitNowAllowingStateLoss();
	}

	public void commitNowAllowingStateLoss() {
		checkOnce();
		mManager.executeNow(this);
	}

	private void checkOnce() {
		if (mCommitted) {
			throw new IllegalStateException("commit already called");
		}
		mCommitted = true;
	}

	private void set(Fragment fragment, int containerViewId, String tag) {
		if (tag != null) {
			fragment.mTag = tag;
		}
		if (containerViewId != 0) {
			fragment.mContainerId = containerViewId;
		}
	}

	void apply() {
		for (Op op : mOps) {
			Fragment f = op.fragment;
			switch (op.cmd) {
				case ADD:
					mManager.addFragment(f);
					break;
				case REPLACE:
					op.replaced = new ArrayList<>();
					for (Fragment old : new ArrayList<>(mManager.mActive)) {
						if (old != f && old.mAdded && old.mContainerId == f.mContainerId) {
							op.replaced.add(old);
							mManager.removeFragment(old, mAddToBackStack);
						}
					}
					mManager.addFragment(f);
					break;
				case REMOVE:
					mManager.removeFragment(f, mAddToBackStack);
					break;
				case HIDE:
					mManager.showHide(f, true);
					break;
				case SHOW:
					mManager.showHide(f, false);
					break;
				case DETACH:
					f.mDetached = true;
					break;
				case ATTACH:
					f.mDetached = false;
					break;
				default:
					break;
			}
		}
	}

	/** Undoes this transaction when it is popped from the back stack. */
	void reverse() {
		for (int i = mOps.size() - 1; i >= 0; i--) {
			Op op = mOps.get(i);
			Fragment f = op.fragment;
			switch (op.cmd) {
				case ADD:
					mManager.removeFragment(f, false);
					break;
				case REPLACE:
					mManager.removeFragment(f, false);
					for (Fragment old : op.replaced) {
						mManager.addFragment(old);
					}
					break;
				case REMOVE:
					mManager.addFragment(f);
					break;
				case HIDE:
					mManager.showHide(f, false);
					break;
				case SHOW:
					mManager.showHide(f, true);
					break;
				case DETACH:
					f.mDetached = false;
					break;
				case ATTACH:
					f.mDetached = true;
					break;
				default:
					break;
			}
		}
	}
}
