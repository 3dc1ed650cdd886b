// Stand-in for AndroidX lifecycle-viewmodel's ViewModelStore (an AAR): the view models of one owner, by key.
package androidx.lifecycle;

import java.util.HashMap;

public class ViewModelStore {

	private final HashMap<String, ViewModel> map = new HashMap<>();

	final ViewModel get(String key) {
		return map.get(key);
	}

	final void put(String key, ViewModel viewModel) {
		ViewModel old = map.put(key, viewModel);
		if (old != null) {
			old.clear();
		}
	}

	public final void clear() {
		for (ViewModel vm : map.values()) {
			vm.clear();
		}
		map.clear();
	}
}
