/*
 * Base fragment that builds its view in one of two ways. If getViewConfig returns a config, the
 * layout is inflated with data binding, the root ViewModel and each extra argument are bound as
 * variables, and every BaseViewModel among them is registered as a lifecycle observer and given
 * this fragment as its callback. Otherwise createView and initViews build rootView once, and later
 * onCreateView calls reuse it. Subclasses supply refreshData, createView and initViews, and may
 * use onPreCreate as a hook.
 */
package com.alsania.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.alsania.mvvm.viewModel.BaseViewModel;
import com.alsania.mvvm.viewModel.ViewModelBinding;
import com.alsania.ui.BaseActivity;
import com.common.base.LifecycleCallback;

/**
 * 包含MVVM架构的基类
 */
public abstract class BaseFragment<DB extends ViewDataBinding> extends BaseRxFragment implements LifecycleCallback {
    /**
     * ViewDataBinding实例，绑定表达式
     */
    private DB binding;

    /**
     * Set in onCreate before onPreCreate runs.
     */
    protected FragmentActivity hostActivity;

    /**
     * Only set in the createView path and kept for the whole fragment, so findView has no views in
     * the binding path.
     */
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Runs after hostActivity is set, so hooks can use it.
        onPreCreate();
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }
    /************************************    MVVM      ************************************/

    /**
     * 视图创建前的操作
     */
    protected void onPreCreate() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewModelBinding config = getViewConfig();
        if (config != null) {
            binding = DataBindingUtil.inflate(inflater, config.getId(), container, false);
            binding.setLifecycleOwner(getViewLifecycleOwner());
            ViewModel rootViewModel = config.getViewModel();
            if (rootViewModel instanceof BaseViewModel) {
                getLifecycle().addObserver((BaseViewModel) rootViewModel);
                ((BaseViewModel) rootViewModel).setCallback(this);
            }
            // getState() is the binding variable id that receives the root ViewModel.
            binding.setVariable(config.getState(), config.getViewModel());

            //绑定不同的ViewModel和变量名
            SparseArray<Object> list = config.getArguments();
            // Each key of the SparseArray is a binding variable id, and its value is bound to that
            // variable.
            for (int i = 0, size = list.size(); i < size; i++) {
                Object o = list.valueAt(i);
                if (o instanceof BaseViewModel) {
                    getLifecycle().addObserver((BaseViewModel) o);
                    ((BaseViewModel) o).setCallback(this);
                }
                binding.setVariable(list.keyAt(i), o);
            }
            return binding.getRoot();
        }else {
            // A reused root view is detached from its old container, because a view can only have
            // one parent. initViews therefore runs only once per fragment instance.
            if (rootView != null) {
                if (rootView.getParent() != null)
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
            } else {
                rootView = createView();
                initViews();
            }
            return rootView;
        }

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Goes through the host activity, so the result reaches the activity's onActivityResult
        // rather than the fragment's.
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Returning null selects the createView and initViews path.
     */
    protected ViewModelBinding getViewConfig() {
        return null;
    }

    /**
     * 返回BaseActivity
     */
    protected BaseActivity getBaseActivity(){
        return (BaseActivity) getActivity();
    }

    public abstract void refreshData();

    protected abstract View createView();

    protected abstract void initViews();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding releases the binding's references to the views and variables after the
        // fragment is destroyed.
        if (binding != null) {
            binding.unbind();
            binding = null;
        }
    }

}
