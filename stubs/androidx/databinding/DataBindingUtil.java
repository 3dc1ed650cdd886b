// Stand-in for AndroidX databinding's DataBindingUtil (an AAR): inflates a layout and makes its binding object.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

	private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

	private DataBindingUtil() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
			boolean attachToParent) {
		int startChildren = parent != null && attachToParent ? parent.getChildCount() : 0;
		View view = inflater.inflate(layoutId, parent, attachToParent);
		if (parent != null && attachToParent) {
			int count = parent.getChildCount() - startChildren;
			if (count == 1) {
				return (T) bind(parent.getChildAt(startChildren), layoutId);
			}
			View[] roots = new View[count];
			for (int i = 0; i < count; i++) {
				roots[i] = parent.getChildAt(startChildren + i);
			}
			return (T) bind(roots, layoutId);
		}
		return (T) bind(view, layoutId);
	}

	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
		activity.setContentView(layoutId);
		ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		if (content.getChildCount() == 1) {
			return (T) bind(content.getChildAt(0), layoutId);
		}
		View[] roots = new View[content.getChildCount()];
		for (int i = 0; i < roots.length; i++) {
			roots[i] = content.getChildAt(i);
		}
		return (T) bind(roots, layoutId);
	}

	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T getBinding(View view) {
		return (T) ViewDataBinding.getBinding(view);
	}

	private static ViewDataBinding bind(View root, int layoutId) {
		tagRoot(root, layoutId, 0);
		return sMapper.getDataBinder(null, root, layoutId);
	}

	private static ViewDataBinding bind(View[] roots, int layoutId) {
		for (int i = 0; i < roots.length; i++) {
			tagRoot(roots[i], layoutId, i);
		}
		return sMapper.getDataBinder(null, roots, layoutId);
	}

	/** The data binding compiler tags each root of a binding layout "layout/NAME_N"; a plain layout gets that tag here. */
	private static void tagRoot(View root, int layoutId, int index) {
		if (root.getTag() == null) {
			// AndroidX sets no tag here; its generated mappers throw when a root has no tag.
			root.setTag("layout/" + root.getResources().getResourceEntryName(layoutId) + "_" + index);
		}
	}
}
