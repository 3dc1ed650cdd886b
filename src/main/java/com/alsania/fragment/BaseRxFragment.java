package com.alsania.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Sends each lifecycle step into a subject so that streams bound through bindToLifecycle can end
 * at the matching event.
 */
public class BaseRxFragment extends Fragment implements com.l.a.b_2<com.l.a.a.b_2> {

    private final b.a.i.a_2<com.l.a.a.b_2> lifecycleSubject = b.a.i.a_2.j();

    @Override
    public final <T> com.l.a.c_2<T> bindToLifecycle() {
        return com.l.a.a.c_2.b(lifecycleSubject);
    }

    @Override
    public void onAttach(Activity activity) {
        // Events for the start of a phase are sent after the super call, and those for the end of
        // a phase before it.
        super.onAttach(activity);
        lifecycleSubject.a_(com.l.a.a.b_2.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.a_(com.l.a.a.b_2.CREATE);
    }

    @Override
    public void onDestroy() {
        // Emitted before super so that bound streams stop while the fragment is still whole.
        lifecycleSubject.a_(com.l.a.a.b_2.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.lifecycleSubject.a_(com.l.a.a.b_2.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.a_(com.l.a.a.b_2.DETACH);
        super.onDetach();
    }

    @Override
    public void onPause() {
        this.lifecycleSubject.a_(com.l.a.a.b_2.PAUSE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.a_(com.l.a.a.b_2.RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.a_(com.l.a.a.b_2.START);
    }

    @Override
    public void onStop() {
        this.lifecycleSubject.a_(com.l.a.a.b_2.STOP);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.a_(com.l.a.a.b_2.CREATE_VIEW);
    }
}
