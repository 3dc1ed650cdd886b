/*
 * Hosts one profile fragment in content_frame: the user's own card when the intent id matches the
 * stored user id, otherwise a card built for that id. After recreation the fragment saved under
 * "mContent" is reused instead of a new one being built. Activity results are passed on to the
 * current fragment.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.leisi.ui.R;
import com.alsania.fragment.CardOtherFragment;
import com.alsania.fragment.CardOwnFragment;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;

public class CardActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        StatusBarUtils.setStatusBar(this, 0, null);
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            currentFragment = fragmentManager.getFragment(savedInstanceState, "mContent");
        }
        if (currentFragment == null) {
            // A missing id defaults to 0, which opens the other-user card unless the stored user
            // id is also 0.
            int id = getIntent().getIntExtra("id", 0);
            if (id == PreferenceUtils.loadUser(this).getUserId()) {
                currentFragment = new CardOwnFragment();
            } else {
                currentFragment = CardOtherFragment.newInstance(id);
            }
        }
        fragmentManager.beginTransaction().replace(R.id.content_frame, currentFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null){
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the fragment reference so onCreate can restore the same fragment after recreation.
        fragmentManager.putFragment(outState, "mContent", currentFragment);
    }

    @Override
    public void init() {
    }

    @Override
    public void refresh(Object... args) {
    }
}
