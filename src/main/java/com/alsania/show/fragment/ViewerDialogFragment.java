/*
 * Shows a full-screen dialog with three tabs, each backed by a ViewerListDialogFragment placed in
 * a child container. selectedTab (1, 2 or 3) drives the highlight in updateTabs and decides which
 * list switchFragment reveals. Only the first list is added when views are bound. The other two
 * are added on their first selection and are then only hidden or shown, so each list keeps its
 * state across tab changes. The tab labels carry counts set through updateCounts, which showCounts
 * feeds from each list's viewers.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.leisi.ui.R;
import com.alsania.fragment.BaseFragment;

/**整合式的观众列表Dialog（带顶部切换tab）*/
public class ViewerDialogFragment extends DialogFragment {
    /**
     * Assigned in bindViews; switchFragment depends on it being set.
     */
    private FragmentManager childFragmentManager;

    private ImageView viewerIcon;
    private ImageView wardIcon;
    private ImageView controlorIcon;

    private TextView viewerLabel;
    private TextView wardLabel;
    private TextView controlorLabel;

    private RelativeLayout viewerTab;
    private RelativeLayout wardTab;
    private RelativeLayout controlorTab;

    private FrameLayout listContainer;

    /**
     * Created in bindViews with the arguments 3, 2 and 0 respectively.
     */
    private ViewerListDialogFragment viewerListFragment;
    private ViewerListDialogFragment wardListFragment;
    private ViewerListDialogFragment controlorListFragment;

    /**
     * The child that is currently visible, which switchFragment hides before showing the next one.
     */
    private BaseFragment currentFragment;

    /**
     * Starts at 1 to match the first list, which is added at bind time.
     */
    private int selectedTab = 1;
    /**
     * Fragment tags in tab order, used when a list is first added.
     */
    private String[] tabTags = {"ViewerFragment", "WardFragment", "ControlorFragment"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tabs are wired and the first list is added before the view is returned.
        View view = inflater.inflate(R.layout.dialog_yjliveshow_viewer, container);
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.viewer_dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point, so its window can be stretched to fill the screen in
        // both directions.
        final Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void bindViews(View view) {
        ImageView back = (ImageView) view.findViewById(R.id.iv_dialog_back);
        listContainer = (FrameLayout) view.findViewById(R.id.fl_dialog_list);

        //观众
        viewerTab = (RelativeLayout) view.findViewById(R.id.rl_dialog_viewer);
        viewerLabel = (TextView) view.findViewById(R.id.tv_dialog_viewer);
        viewerIcon = (ImageView) view.findViewById(R.id.iv_dialog_viewer);
        //守护
        wardTab = (RelativeLayout) view.findViewById(R.id.rl_dialog_ward);
        wardLabel = (TextView) view.findViewById(R.id.tv_dialog_ward);
        wardIcon = (ImageView) view.findViewById(R.id.iv_dialog_ward);
        //管理
        controlorTab = (RelativeLayout) view.findViewById(R.id.rl_dialog_controlor);
        controlorLabel = (TextView) view.findViewById(R.id.tv_dialog_controlor);
        controlorIcon = (ImageView) view.findViewById(R.id.iv_dialog_controlor);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewerDialogFragment.this.dismiss();
            }
        });

        // A click on the tab already selected changes nothing.
        viewerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 1) {//1为观众
                    selectedTab = 1;
                    updateTabs();
                    switchFragment(viewerListFragment, tabTags[0]);
                }
            }
        });

        wardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 2) {//2为守护
                    selectedTab = 2;
                    updateTabs();
                    switchFragment(wardListFragment, tabTags[1]);
                }
            }
        });

        controlorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 3) {//3为管理
                    selectedTab = 3;
                    updateTabs();
                    switchFragment(controlorListFragment, tabTags[2]);
                }
            }
        });

        // The selected tab is highlighted and every label shows a count of 0 until the lists
        // report their sizes.
        updateTabs();
        updateCounts(0, 0, 0);

        childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        // Only the first list is added now; the ward and controlor lists are added by
        // switchFragment when their tabs are first opened.
        viewerListFragment = ViewerListDialogFragment.newInstance(3);
        wardListFragment = ViewerListDialogFragment.newInstance(2);
        controlorListFragment = ViewerListDialogFragment.newInstance(0);
        currentFragment = viewerListFragment;
        transaction.add(R.id.fl_dialog_list, viewerListFragment, tabTags[1]);
        // Unlike commit, this does not throw if the host state is already saved, but the change
        // may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The selected label is drawn white and bold with its icon visible, and the other two use the
     * normal color, no bold, and icons set to GONE. A value outside 1 to 3 leaves everything
     * unchanged.
     */
    private void updateTabs() {
        if (selectedTab == 1) {
            viewerLabel.setTextColor(getActivity().getResources().getColor(R.color.WhiteColor));
            wardLabel.setTextColor(getActivity().getResources().getColor(R.color.dialog_viewer_text_normal));
            controlorLabel.setTextColor(getActivity().getResources().getColor(R.color.dialog_viewer_text_normal));

            viewerLabel.getPaint().setFakeBoldText(true);
            wardLabel.getPaint().setFakeBoldText(false);
            controlorLabel.getPaint().setFakeBoldText(false);

            viewerIcon.setVisibility(View.VISIBLE);
            wardIcon.setVisibility(View.GONE);
            controlorIcon.setVisibility(View.GONE);
        } else if (selectedTab == 2) {
            wardLabel.setTextColor(getActivity().getResources().getColor(R.color.WhiteColor));
            viewerLabel.setTextColor(getActivity().getResources().getColor(R.color.dialog_viewer_text_normal));
            controlorLabel.setTextColor(getActivity().getResources().getColor(R.color.dialog_viewer_text_normal));

            wardLabel.getPaint().setFakeBoldText(true);
            viewerLabel.getPaint().setFakeBoldText(false);
            controlorLabel.getPaint().setFakeBoldText(false);

            wardIcon.setVisibility(View.VISIBLE);
            viewerIcon.setVisibility(View.GONE);
            controlorIcon.setVisibility(View.GONE);
        } else if (selectedTab == 3) {
            controlorLabel.setTextColor(getActivity().getResources().getColor(R.color.WhiteColor));
            viewerLabel.setTextColor(getActivity().getResources().getColor(R.color.dialog_viewer_text_normal));
            wardLabel.setTextColor(getActivity().getResources().getColor(R.color.dialog_viewer_text_normal));

            controlorLabel.getPaint().setFakeBoldText(true);
            viewerLabel.getPaint().setFakeBoldText(false);
            wardLabel.getPaint().setFakeBoldText(false);

            controlorIcon.setVisibility(View.VISIBLE);
            viewerIcon.setVisibility(View.GONE);
            wardIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the target is already current. Otherwise it hides the current list, adds
     * the target under the tag on its first use only, shows it, and records it as current in the
     * same transaction.
     */
    private void switchFragment(BaseFragment to, String tag) {
        if (currentFragment != to) {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            if (!to.isAdded()) {    // 先判断是否被add过
                transaction.hide(currentFragment).add(R.id.fl_dialog_list, to, tag); // 隐藏当前的fragment，add下一个到容器中
            } else {
                transaction.hide(currentFragment);//隐藏当前的fragment
            }

            transaction.show(to);
            currentFragment = to;
            transaction.commitAllowingStateLoss();
        }
    }

    /** A list has come: each tab counts the users its list holds. */
    void showCounts() {
        // All three lists are created in bindViews, so this must not run before the view is bound.
        updateCounts(viewerListFragment.viewers.size(), wardListFragment.viewers.size(), controlorListFragment.viewers.size());
    }

    /**
     * Each string resource is a format that takes one integer. The third argument fills the
     * controlor label.
     */
    public void updateCounts(int viewer, int ward, int guard) {
        viewerLabel.setText(String.format(getActivity().getString(R.string.viewerlist_viewer), viewer));
        wardLabel.setText(String.format(getActivity().getString(R.string.viewerlist_ward), ward));
        controlorLabel.setText(String.format(getActivity().getString(R.string.viewerlist_controlor), guard));
    }
}
