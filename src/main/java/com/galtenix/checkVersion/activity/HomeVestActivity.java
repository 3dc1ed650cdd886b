/*
 * Hosts a four-tab bottom navigation screen that swaps one fragment at a time into a shared
 * container, and can open a room or a link from the intent it receives. onCreate loads the user,
 * then init wires the tabs and simulates a click on the first. Every tab switch, including that
 * first one and any requested by onNewIntent, therefore goes through onClick. onClick reuses a
 * fragment found by its per-tab tag or creates one, and records it as currentFragment, which then
 * receives forwarded activity results.
 */
package com.galtenix.checkVersion.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.leisi.ui.R;
import com.alsania.analytics.Tracker;
import com.alsania.fragment.BaseFragment;
import com.alsania.provider.FoxMessageDao;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.juvenile.mode.JuvenileDialogs;
import com.alsania.ui.login.LoginListDialogActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.fragment.HomeVestCardFragment;
import com.galtenix.checkVersion.fragment.HomeVestChargeFragment;
import com.galtenix.checkVersion.fragment.HomeVestFollowFragment;
import com.galtenix.checkVersion.fragment.HomeVestHallFragment;

/**
 * 主页面(审核版)
 */
public class HomeVestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the saved user in onCreate and passed only to the fourth tab's fragment, at the
     * moment that fragment is first created.
     */
    private int userType;
    /**
     * These parallel arrays share one index per tab: entry i of tabViews, tabIds, tabIcons and
     * tabTitles all describe the same tab, and init stores that index as the view's tag.
     */
    private View[] tabViews = new View[4];
    private static final int[] tabIds = {R.id.home_bottom_tab1, R.id.home_bottom_tab2, R.id.home_bottom_tab3, R.id.home_bottom_tab4};
    private int[] tabIcons = {
            R.drawable.home_vest_bottom_show_iv_selector,
            R.drawable.home_vest_bottom_follow_iv_selector,
            R.drawable.home_vest_bottom_charge_iv_selector,
            R.drawable.home_vest_bottom_me_iv_selector,
    };
    private String[] tabTitles = {"秀场", "关注", "充值", "我的"};
    /**
     * Null until the first tab switch completes, which is why onActivityResult checks it before
     * forwarding.
     */
    public BaseFragment currentFragment;
    private FragmentManager fragmentManager;

    private void openRoomFromIntent(Intent intent) {
        // A missing extra yields 0, which is treated as no room to open.
        int roomId = intent.getIntExtra("roomId", 0);
        if (roomId != 0) {
            AudioShowActivity.launchRoomSimple(this, roomId, null);
        }
    }

    @Override
    public void init() {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = findViewById(tabIds[i]);
            tabViews[i].findViewById(R.id.iv_icon).setBackgroundResource(tabIcons[i]);
            ((TextView) tabViews[i].findViewById(R.id.tv_text)).setText(tabTitles[i]);
            tabViews[i].setOnClickListener(this);
            tabViews[i].setTag(i);
        }
        // Runs the normal click path so the first tab's fragment is attached and highlighted.
        tabViews[0].performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            // Only the fragment shown now gets the result; fragments attached earlier do not.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that Utils.isFastClick rejects are ignored entirely, with no change of tab.
        if (Utils.isFastClick()) return;
        // The tag is the index set in init; a tag at or past the tab count is ignored by the check
        // below.
        int tabIndex = (Integer) v.getTag();
        if (tabIndex < tabIds.length) {
            // Clicking the highlighted tab does nothing, so its fragment is not added a second
            // time.
            if (tabViews[tabIndex].isSelected()) {
                return;
            }
            // For example, the third tab (index 2) uses the tag home_vest_fragment_2, so a
            // fragment the manager already holds under that tag is reused instead of created
            // again.
            String fragmentTag = "home_vest_fragment_" + tabIndex;
            BaseFragment fragment = (BaseFragment) (fragmentManager.findFragmentByTag(fragmentTag));
            switch (v.getId()) {
                case R.id.home_bottom_tab1:
                    if (fragment == null) fragment = HomeVestHallFragment.newInstance();
                    ((HomeVestHallFragment)fragment).updateStatusBar();
                    break;

                case R.id.home_bottom_tab2:
                    if (fragment == null) fragment = HomeVestFollowFragment.newInstance();
                    ((HomeVestFollowFragment)fragment).updateStatusBar();
                    break;

                case R.id.home_bottom_tab3:
                    // If the login screen is launched instead, the method returns before any
                    // highlight changes, so the previously selected tab stays selected.
                    if (LoginListDialogActivity.tryLaunch(this)) {
                        return;
                    }
                    if (fragment == null) fragment = new HomeVestChargeFragment();
                    ((HomeVestChargeFragment)fragment).updateStatusBar();
                    break;

                case R.id.home_bottom_tab4:
                    if (LoginListDialogActivity.tryLaunch(this)) {
                        return;
                    }
                    if (fragment == null) fragment = HomeVestCardFragment.newInstance(userType);
                    ((HomeVestCardFragment)fragment).updateStatusBarStyle();
                    break;
            }
            if (null != fragmentManager && fragment != null) {
                currentFragment = fragment;
                // A fragment that is already attached, as one restored after recreation, only
                // becomes current; its tab is still highlighted below.
                if (!fragment.isAdded()) {
                    // replace swaps out whatever the container shows; commitAllowingStateLoss lets
                    // the switch go ahead even after state was saved, though such a change may be
                    // lost on restore.
                    fragmentManager.beginTransaction().replace(R.id.home_container, fragment, fragmentTag)
                            .addToBackStack(fragmentTag).commitAllowingStateLoss();
                }
            }

            // Every highlight is cleared before one is set, so exactly one tab ends up selected.
            for (int i = 0; i < tabViews.length; i++) {
                tabViews[i].setSelected(false);
            }
            tabViews[tabIndex].setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources disable the enter transition animation.
        overridePendingTransition(0, 0);
        setContentView(R.layout.home_vest_check);
        // Must be set before init, because the simulated click in init looks fragments up through
        // it.
        fragmentManager = getSupportFragmentManager();
        userType = PreferenceUtils.loadUser(this).getRoomTime();
        init();
        StatusBarUtils.setStatusBar(this, 0, null);

        String customUrl = getIntent().getStringExtra("custom_url");
        // A custom_url extra takes priority: when it is present, a roomId extra in the same intent
        // is not acted on here.
        if (customUrl != null) {
            DeepLinkIntents.openScheme(this, customUrl);
        } else
            openRoomFromIntent(getIntent());
        ShareUtils.init(this);
        JuvenileDialogs.showEnterDialog(this);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed: it asks before leaving instead of closing the activity.
        // Every other key, such as volume, goes on to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The value is used both to look up the stored prompt and to pick the fallback
                // text.
                int army = PreferenceUtils.loadUser(this).getUserType();
                String errorMsg = FoxMessageDao.getInstance().getPrivilegePrompt(122, 0, army, "0");
                // When no privilege prompt is stored, the message falls back to a string chosen by
                // user type. Type 1 gets one text and every other type gets the other.
                if (errorMsg == null || "".equals(errorMsg))
                    errorMsg = getString(army == 1 ? R.string.shutdown_alert1 : R.string.shutdown_alert2);
                // The dialog is built only on ACTION_DOWN, so one press shows one dialog.
                new AlertDialog.Builder(this)
                        .setMessage(errorMsg)
                        .setPositiveButton(R.string.shutdown_alert3, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The home screen is requested first; if starting it fails,
                                    // the error is printed and the remaining steps still run.
                                    Intent i = new Intent();
                                    i.addCategory(Intent.CATEGORY_HOME);
                                    i.setAction(Intent.ACTION_MAIN);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    startActivity(i);
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                                Tracker.getInstance().requestUpload();

                                // exit is posted through a tab view to run half a second later,
                                // after the home screen and the tracker upload have been
                                // requested.
                                tabViews[0].postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exit();
                                    }
                                }, 500);
                            }
                        }).setNegativeButton(R.string.shutdown_alert4, null).create().show();
            }
        }
        // For the back key this returns true on every action without calling super, so the default
        // back handling never runs; any other key goes to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // -1 is the default when no "to" extra is given; for example to=2 selects the third tab,
        // while -1 or 4 fall outside the range and are ignored.
        int toPage = intent.getIntExtra("to", -1);
        if (toPage >= 0 && tabViews.length > toPage) {
            tabViews[toPage].performClick();
        }

        // If a visitor login is active while the fourth tab is highlighted, the first tab is
        // selected instead.
        if (UserLoginPrefs.isVisitorLogin() && tabViews.length > 3 && tabViews[3].isSelected()) {
            tabViews[0].performClick();
        }
        JuvenileDialogs.showEnterDialog(this);
        // The roomId of the new intent is handled here, whereas custom_url is read only from the
        // launch intent in onCreate.
        openRoomFromIntent(intent);
        super.onNewIntent(intent);
    }
}
