// Stand-in for the mapper that the data binding compiler generates for the app: asks the app's mapper and the mappers it depends on.
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class DataBinderMapperImpl extends DataBinderMapper {

	private final List<DataBinderMapper> mMappers = new ArrayList<>();

	/** The app's mapper, named as its build names it; looked up by name so this runtime compiles without the app. */
	static final String APP_MAPPER = "com.peltera.ui.GiftDataBinderMapper";

	DataBinderMapperImpl() {
		try {
			add((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No data binding mapper " + APP_MAPPER, e);
		}
	}

	private void add(DataBinderMapper mapper) {
		for (DataBinderMapper m : mMappers) {
			if (m.getClass() == mapper.getClass()) {
				return;
			}
		}
		mMappers.add(mapper);
		for (DataBinderMapper dependency : mapper.collectDependencies()) {
			add(dependency);
		}
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
		for (DataBinderMapper m : mMappers) {
			ViewDataBinding binding = m.getDataBinder(bindingComponent, view, layoutId);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}

	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
		for (DataBinderMapper m : mMappers) {
			ViewDataBinding binding = m.getDataBinder(bindingComponent, views, layoutId);
			if (binding != null) {
				return binding;
			}
		}
		return null;
	}
}
