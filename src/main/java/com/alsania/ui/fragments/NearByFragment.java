/*
 * Paged list of nearby users, filtered by gender. onCreate keeps the activity, the application
 * context and the stored coordinates; onCreateView builds the list with a loading footer, hooks up
 * pull-to-refresh, and makes the activity's right nav button open a gender dialog. onHeaderRefresh
 * resets paging and calls loadUsers, which sends request 10056; the reply comes through
 * responseHandler to handleResponse, which merges the page and updates startIndex and hasMore,
 * then refreshData updates the footer and adapter. The requesting flag keeps only one request in
 * flight, and refreshPending defers a refresh asked for during a request.
 */
package com.alsania.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.leisi.ui.R;
import com.alsania.adapter.NearbyGridAdapter;
import com.alsania.domain.NearbyUser;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWrapper;
import com.alsania.view.LoadingMoreView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 附近好伙伴
 */
public class NearByFragment extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {
    private BaseActivity activity;
    private PullToRefreshView refreshView;
    private NearbyGridAdapter adapter;
    private ListView listView;
    private View footerView;
    private LoadingMoreView footerLoader;
    private int scrollState;
    /**
     * Gender filter sent as "type": 3 goes with the "all" label, 2 with the girl label and 1 with
     * the boy label.
     */
    private int genderFilter = 3;
    /**
     * Offset of the next page; it advances by the number of users received and is reset to 0 by a
     * header refresh.
     */
    private int startIndex = 0;
    /**
     * A page shorter than this ends paging.
     */
    private int pageSize = 40;

    private double longitude;
    private double latitude;

    private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
    private Context context;
    private boolean hasMore = true;
    private boolean requesting = false;
    /**
     * Set when a header refresh arrives while a request is running; handleResponse then drops that
     * reply and reloads from the start.
     */
    private boolean refreshPending = false;
    private Button rightButton;

    private void refreshData() {
        refreshView.onHeaderRefreshComplete();
        // 24*60*60*100 = 8,640,000 ms, which is 2.4 hours. The alert shows when the saved date is
        // older than that or was never saved (0), and then the current date is saved.
        if (System.currentTimeMillis() - PreferenceUtils.getNearByDate() > 24 * 60 * 60 * 100
                || PreferenceUtils.getNearByDate() == 0) {
            showNearbyAlert();
            PreferenceUtils.saveNearByDate();
        }
        // Footer state 0 while more pages remain, 2 when paging has ended; the scroll listener
        // sets 1 while a page loads.
        footerLoader.setLoadState(hasMore ? 0 : 2);
        adapter.notifyDataSetChanged();
    }

    private void showNearbyAlert() {
        Utils.showCustomDialog(activity, null, getString(R.string.nearby_alert),
                getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean confirm) {
                        if (confirm) {
                            Intent intent = new Intent(context.getApplicationContext(), FragmentContainerActivity.class);
                            intent.putExtra("className", StoreShowFragment.class.getName());
                            startActivity(intent);
                        }
                    }
                }, true);
    }

    private void showLocationHint() {
        Utils.showCustomDialog(activity, getString(R.string.prompt), getString(R.string.nearby_alert2),
                null, 0,
                getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
                null, true);
    }

    private void loadUsers() {
        // No request when paging has ended or one is already pending.
        if (hasMore == false || requesting) {
            return;
        }
        requesting = true;
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("type", genderFilter);
        map.put("startIndex", startIndex);
        map.put("recordNum", pageSize);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        ServiceRequest request = new ServiceRequest(10056, map);
        activity.addTask(request, context, responseHandler);
    }

    public void showGenderDialog() {
        DialogWrapper dialog = new DialogWrapper();
        View view = LayoutInflater.from(context).inflate(R.layout.nearbyusers_dialog, null);
        Button buttonOne = (Button) view.findViewById(R.id.btn_one);
        Button buttonTwo = (Button) view.findViewById(R.id.btn_two);
        Button buttonThree = (Button) view.findViewById(R.id.btn_three);
        Button buttonCancel = (Button) view.findViewById(R.id.btn_cancel);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showDialog(activity, view, 1.0F, Gravity.BOTTOM);

        // Each button carries the dialog as its tag so onClick can dismiss it.
        buttonOne.setTag(dialog);
        buttonTwo.setTag(dialog);
        buttonThree.setTag(dialog);
        buttonCancel.setTag(dialog);
        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Paging is reset before the in-flight check, so a deferred reload also starts from offset
        // 0.
        startIndex = 0;
        hasMore = true;
        footerLoader.setLoadState(0);
        if (requesting) {
            refreshPending = true;
            return;
        }
        loadUsers();
    }

    public void handleResponse(Object... param) {
        requesting = false;
        // requesting is cleared even when the fragment is detached, so later loads are not
        // blocked.
        if (!isAdded()) return;
        // The reply belongs to the old paging state, so it is dropped and the first page is
        // requested again.
        if (refreshPending) {
            refreshPending = false;
            loadUsers();
            return;
        }
        HashMap<String, Object> result = (HashMap<String, Object>) param[1];
        if (result != null) {
            int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
            String message = (String) result.get(NetConfig.MessageKey);
            if (statusCode == 0) {
                // Offset 0 replaces the list. Example: a first page of 40 gives hasMore true and
                // startIndex 40; a next page of 15 gives hasMore false and startIndex 55.
                if (startIndex == 0) {
                    nearbyUsers.clear();
                }
                List<NearbyUser> list = (List<NearbyUser>) result.get("users");
                if (list != null) {
                    nearbyUsers.addAll(list);
                    if (list.size() < pageSize) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    startIndex = startIndex + list.size();
                } else {
                    // A success reply without a user list ends paging.
                    hasMore = false;
                }
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show(); // failed
            }
        }
        // Runs on failure or a null result too, so the header refresh always completes.
        refreshData();
    }

    @Override
    public void onClick(View v) {
        // Stays null for the nav button, which is not tagged; only the dialog-button cases dismiss
        // it.
        DialogWrapper dialog = null;
        if (v.getTag() != null && v.getTag() instanceof DialogWrapper) {
            dialog = (DialogWrapper) v.getTag();
        }

        switch (v.getId()) {
            case R.id.btn_one:
                genderFilter = 2;
                // Each filter choice clears the list, updates the button label, closes the dialog
                // and starts a header refresh on the view.
                nearbyUsers.clear();
                rightButton.setText(R.string.select_gender_girl);
                dialog.dismiss();
                refreshView.startHeaderRefresh();
                break;
            case R.id.btn_two:
                genderFilter = 1;
                nearbyUsers.clear();
                rightButton.setText(R.string.select_gender_boy);
                dialog.dismiss();
                refreshView.startHeaderRefresh();
                break;
            case R.id.btn_three:
                genderFilter = 3;
                nearbyUsers.clear();
                rightButton.setText(R.string.select_gender_all);
                dialog.dismiss();
                refreshView.startHeaderRefresh();
                break;
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.btn_nav_right:
                showGenderDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();

        // The coordinates are read once here; later changes in AppPrefs are not seen by this
        // instance.
        this.longitude = AppPrefs.longitude;
        this.latitude = AppPrefs.latitude;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_layout, null, false);
        listView = (ListView) view.findViewById(R.id.lv_store_content);
        refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        adapter = new NearbyGridAdapter(activity, nearbyUsers);
        footerLoader = new LoadingMoreView(activity);
        footerView = footerLoader.inflateView();
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                NearByFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Loads only while the list is moving and the last visible row is the last row.
                // The footer counts as a row: with 40 users the total is 41, and first 35 with 6
                // visible gives 35+6-1 = 40 = 41-1, so a load starts.
                if (NearByFragment.this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        || (firstVisibleItem + visibleItemCount - 1 != totalItemCount - 1)) {
                    return; //不满足时，不加载下一页
                }

                if (hasMore) {
                    loadUsers();
                    footerLoader.setLoadState(1);
                }
            }
        });

        // The button is looked up in the activity's layout, not in this fragment's view.
        rightButton = (Button) activity.findViewById(R.id.btn_nav_right);
        rightButton.setText(R.string.select_gender_all);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        //如果没有开启定位，提示开启定位
        if (AppPrefs.latitude == 0 && AppPrefs.longitude == 0) {
            showLocationHint();
        } else {
            // The first refresh is posted on responseHandler with a 200 ms delay instead of being
            // run inside onCreateView.
            responseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.startHeaderRefresh();
                }
            }, 200);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // With the field null, handleMessage drops late replies. nearbyUsers is also null from
        // here on.
        responseHandler = null;
        if (nearbyUsers != null) {
            nearbyUsers.clear();
            nearbyUsers = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is made visible again on every resume.
        rightButton.setVisibility(View.VISIBLE);
    }

    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Returns once onDestroy has cleared the field, so replies arriving after destruction
            // are ignored.
            if (responseHandler == null) return;
            handleResponse(msg.what, msg.obj, msg.arg1);
        }
    };
}
