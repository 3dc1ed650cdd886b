// Stand-in for AndroidX lifecycle-viewmodel's ViewModelProvider (an AAR): gets or makes a view model in an owner's store.
package androidx.lifecycle;

public class ViewModelProvider {

	public interface Factory {
		<T extends ViewModel> T create(Class<T> modelClass);
	}

	public static class NewInstanceFactory implements Factory {
		@Override
		public <T extends ViewModel> T create(Class<T> modelClass) {
			try {
				return modelClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Cannot create an instance of " + modelClass, e);
			}
		}
	}

	private final ViewModelStore store;
	private final Factory factory;

	public ViewModelProvider(ViewModelStoreOwner owner, Factory factory) {
		this.store = owner.getViewModelStore();
		this.factory = factory;
	}

	@SuppressWarnings("unchecked")
	public <T extends ViewModel> T get(Class<T> modelClass) {
		// A local or anonymous class gives a key ending in null here, where the library throws
		// IllegalArgumentException.
		String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getCanonicalName();
		ViewModel vm = store.get(key);
		if (modelClass.isInstance(vm)) {
			return (T) vm;
		}
		T created = factory.create(modelClass);
		store.put(key, created);
		return created;
	}
}
