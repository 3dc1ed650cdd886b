/*
 * Read-only holder pairing a ViewModel with an int id, an int state and an int-keyed SparseArray
 * of arguments, exposed only through getters.
 */
package com.alsania.mvvm.viewModel;

import android.util.SparseArray;

import androidx.lifecycle.ViewModel;

public class ViewModelBinding {

    private int id;
    private int state;
    private ViewModel viewModel;
    private SparseArray<Object> arguments;

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    public SparseArray<Object> getArguments() {
        return arguments;
    }
}
