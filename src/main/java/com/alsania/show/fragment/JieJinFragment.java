/*
 * Shows the users blocked under one category, passed in as tabId, and lets the user lift a block
 * from any row. newInstance stores tabId in the arguments, onCreate reads it back, and initViews
 * binds an adapter to the shared items list. The list loads only when refresh(userId) is called.
 * Tapping a row's relieve button opens a confirm dialog, then posts a cancel request; on success
 * the matching rows are flagged selected so they cannot be released twice. One loading flag gates
 * both the load and the release, so a call made while either request is in flight is dropped, not
 * queued.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;
import com.alsania.adapter.NearbyAdapter;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.http.BaseHttpRequest;
import com.alsania.domain.OnlineUser;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.utils.Utils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JieJinFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ArrayList<OnlineUser> items;
    private NearbyAdapter adapter;
    /**
     * Shared by loadBlockedList and relieveUser and cleared in their callbacks, so neither request
     * can start while the other runs.
     */
    private boolean loading = false;
    private int tabId;//1 禁言 2 踢人
    private Context context;
    /**
     * Stays 0 until refresh is called; it is formatted into both request paths.
     */
    private int userId;

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.fragment_jiejin, null);
    }

    @Override
    protected void initViews() {
        items = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.jiejin_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NearbyAdapter(R.layout.layout_jiejin_item, items);
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // Drops rapid repeat taps so one press cannot open several dialogs.
                if (Utils.isFastClick()) {
                    return;
                }
                // A reload may have shrunk the list since the row was drawn, so a stale position
                // is ignored rather than indexing past the end.
                if (items.size() <= position)
                    return;
                switch (view.getId()) {
                    case R.id.tv_relieve:
                        OnlineUser user = items.get(position);
                        // Selected marks a user already released in this screen, so no second
                        // cancel request is sent for them.
                        if (user.isSelected()) {
                            return;
                        }
                        confirmRelieve(tabId, user.getUid(), position);

                        break;

                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * tabId travels in the arguments Bundle, which Android keeps when it recreates the fragment,
     * so onCreate can read it back later.
     */
    public static JieJinFragment newInstance(int tabId) {
        JieJinFragment fragment = new JieJinFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Nothing is fetched until this runs. If a request is already in flight, the id is still
     * stored but the load is skipped.
     */
    public void refresh(int userId) {
        this.userId = userId;
        loadBlockedList();
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Relies on creation through newInstance; without arguments getArguments() returns null
        // and this line throws.
        tabId = getArguments().getInt("tabId");
    }

    private void confirmRelieve(final int type, final int uid, final int position) {
        String title;
        String content;
        // Only the value 1 gets the mute wording; every other value falls through to the kick
        // wording.
        if (type == 1) {
            title = "解除禁言";
            content = "确定解除用户被禁言状态?";
        } else {
            title = "解除踢人";
            content = "确定解除用户被踢状态?";
        }
        Utils.showCustomDialog(getBaseActivity(), title, content, getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean bPositive) {
                        if (bPositive) {
                            // Uses the tabId field, not the type parameter; the two are equal
                            // because the only caller passes tabId.
                            relieveUser(tabId, uid, position);
                        }
                    }
                }, true);
    }

    private void relieveUser(final int type, final int fuid, final int position) {
        // A release tapped while the list is loading is ignored without feedback, and the user
        // must tap again.
        if (loading) {
            return;
        }
        loading = true;
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("type", type);
        requestParams.putParam("fuid", fuid);
        // userId goes into the path while type and fuid go in the request parameters. For example,
        // tabId 2 and fuid 57 send type=2 and fuid=57.
        String url = ServerApi.getInstance().buildUrl(java.lang.String.format(NetConfig.CancelAttackPath, userId));
        ResponseParser parser = new ResponseParser(1);
        BaseHttpRequest httpRequest = new BaseHttpRequest(url, requestParams, parser, context);
        httpRequest.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object resultObj) {
                // Reset before the result is checked, so a failed or non-JSON response still
                // unblocks later requests. That case shows no message.
                loading = false;
                if (resultObj instanceof JSONObject) {
                    JSONObject result = (JSONObject) resultObj;
                    int statuscode = result.optInt("statuscode");
                    String message = result.optString("message");
                    if (statuscode == 0 && result.optJSONObject("data") != null
                            && result.optJSONObject("data").optBoolean("success")) {
                        // Marks the released user by uid, since the list may have been reloaded
                        // while the dialog was open.
                        for (OnlineUser item : items) {
                            if (item.getUid() == fuid) {
                                item.setSelected(true);
                            }
                        }
                        // A full refresh is used because several rows may share the uid, and their
                        // positions can differ from the tapped one.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any non-zero status, a missing data object or success=false shows the
                        // server's message.
                        Utils.showToast(message);
                    }
                }
            }
        });

    }


    private void loadBlockedList() {
        if (loading) {
            return;
        }
        loading = true;
        HashMap<Object, Object> params = new HashMap<>();
        // The token and tabId are sent as query parameters on the GET.
        params.put("accessToken", PreferenceUtils.loadUser(context).getAccessToken());
        params.put("type", tabId);
        ResponseParser parser = new ResponseParser(1);
        String url = ServerApi.getInstance().buildUrlWithParams2(java.lang.String.format(NetConfig.AttackPath, userId), params);
        BaseHttpRequest httpRequest = new BaseHttpRequest(url, null, parser, context);
        httpRequest.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object resultObj) {
                loading = false;
                if (resultObj instanceof JSONObject) {
                    JSONObject result = (JSONObject) resultObj;
                    int statuscode = result.optInt("statuscode");
                    String message = result.optString("message");
                    if (statuscode == 0 && result.optJSONObject("data") != null) {
                        JSONArray array = result.optJSONObject("data").optJSONArray("entities");
                        // A missing or empty entities array still clears the list, so rows from an
                        // earlier user or load do not remain.
                        if (array != null && array.length() > 0) {
                            items.clear();
                            items.addAll(OnlineUser.parseList(array));
                        } else {
                            items.clear();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // The list is left unchanged when the status is non-zero or data is
                        // missing.
                        Utils.showToast(message);
                    }
                }
            }
        });
    }

}
