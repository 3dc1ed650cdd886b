/*
 * Shows the first page of one kind of room user in a list inside the room's viewer dialog.
 * newInstance stores the kind as an argument, createView reads it back, and initViews builds the
 * list and asks for the data at once. The request goes through the hosting AudioShowActivity, and
 * its reply arrives on replyHandler on the main thread. showUsers then replaces the whole list and
 * tells the parent dialog to update its counts.
 */
package com.alsania.show.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.leisi.ui.R;
import com.alsania.fragment.ShowBaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.ViewerListAdapter;
import com.alsania.show.bean.ViewerInfo;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One list of the room's viewer dialog: the room's users of one kind (3 viewers, 2 wards, 0 room
 * controllers), asked from the room with task 20005 when the list is built.
 */
public class ViewerListDialogFragment extends ShowBaseFragment {

	private static final int TASK_ROOM_USERS = 20005;
	/**
	 * Only one page is ever requested (startindex 0, 50 records), so a room with 120 viewers shows
	 * the first 50.
	 */
	private static final int PAGE_SIZE = 50;

	private int listType;
	private ListView listView;
	private ViewerListAdapter adapter;
	final ArrayList<ViewerInfo> viewers = new ArrayList<ViewerInfo>();

	private final Handler replyHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages for other tasks, or without a map, are ignored.
			if (msg.what == TASK_ROOM_USERS && msg.obj instanceof HashMap) {
				showUsers((HashMap) msg.obj);
			}
		}
	};

	public static ViewerListDialogFragment newInstance(int type) {
		ViewerListDialogFragment fragment = new ViewerListDialogFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View createView() {
		// With no arguments, or no type among them, the list shows viewers (3).
		listType = getArguments() == null ? 3 : getArguments().getInt("type", 3);
		return View.inflate(getActivity(), R.layout.fragment_viewer_list, null);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findView(R.id.lv_viewer_list);
		adapter = new ViewerListAdapter(getActivity(), viewers);
		listView.setAdapter(adapter);
		// a viewer's row opens the viewer's card in the room
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (getActivity() instanceof AudioShowActivity) {
				((AudioShowActivity) getActivity()).showUserCard(viewers.get(position).uid);
			}
		});
		refreshData();
	}

	@Override
	public void refreshData() {
		// Outside AudioShowActivity there is no room to ask, so nothing is requested and the list
		// stays as it is.
		if (!(getActivity() instanceof AudioShowActivity)) {
			return;
		}
		AudioShowActivity activity = (AudioShowActivity) getActivity();
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", Integer.valueOf(activity.getRoomId()));
		params.put("type", Integer.valueOf(listType));
		params.put("startindex", Integer.valueOf(0));
		params.put("recordnum", Integer.valueOf(PAGE_SIZE));
		activity.addTask(new ServiceRequest(TASK_ROOM_USERS, params), activity, replyHandler);
	}

	/** The answer's user list is the list it holds (under whatever key the answer names it). */
	private void showUsers(HashMap result) {
		Object status = result.get(NetConfig.StatusCodeKey);
		// A missing, non-integer or non-zero status leaves the current list untouched, since this
		// returns before anything is cleared.
		if (!(status instanceof Integer) || (Integer) status != 0) {
			return;
		}
		viewers.clear();
		for (Object key : result.keySet()) {
			Object value = result.get(key);
			if (value instanceof List) {
				try {
					// The list is wrapped under "users" because ViewerInfo.parseUsers takes an
					// object and a key; if parsing throws, the list stays empty.
					JSONObject json = new JSONObject();
					json.put("users", new JSONArray((List) value));
					viewers.addAll(ViewerInfo.parseUsers(json, "users"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the first list met in the map's iteration order is used.
				break;
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (getParentFragment() instanceof ViewerDialogFragment) {
			((ViewerDialogFragment) getParentFragment()).showCounts();
		}
	}
}
