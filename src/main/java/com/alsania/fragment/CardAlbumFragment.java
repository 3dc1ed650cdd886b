/*
 * Shows a user's photo album as a two-column grid, fetched 20 photos per page with service request
 * 1011, and lets the viewer praise a photo with request 10021. Both requests go through the
 * activity's task queue with this fragment's handler, whose messages feed handleResult.
 * startIndex, hasMore, loading and refreshPending control paging: only one album request runs at a
 * time, and a refresh made during a load is replayed once the reply arrives. The albums list is
 * shared by the adapter and GlobalDataHolder, and the album count is reported to a
 * CardOtherFragment parent.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leisi.ui.R;
import com.alsania.adapter.PhotoGridAdapter;
import com.alsania.domain.AlbumPhoto;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.GlobalDataHolder;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardAlbumFragment extends BaseFragment {
	
	private Context context;
	private BaseActivity activity;
	private Fragment parentFragment;
	
	private RecyclerView albumList;
	private LinearLayout noAlbumLayout;

	private int uid;
	private int relation;
	private String nickname;
	private String avatar;
	private int gender;
	/**
	 * Position of the latest praise request. A second praise before the first reply overwrites it.
	 */
	private int praisePosition;

	private boolean hasMore = false;
	private boolean loading = false;
	/**
	 * Set when refresh is called while a page is loading. The reply to that stale request is then
	 * discarded, and a fresh load from index 0 is sent.
	 */
	private boolean refreshPending = false;

	/**
	 * Offset of the next page. It grows by the size of each non-empty page and is reset to 0 by
	 * refresh.
	 */
	private int startIndex = 0;;
	
	private List<AlbumPhoto> albums = new ArrayList<>();
	private PhotoGridAdapter albumAdapter;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The field is nulled in onDestroy, so a message handled after that is dropped.
			if(null == handler){
				return;
			}
			int flag = msg.what;
			// what is the request id, obj the reply map and arg1 an extra value, matching
			// handleResult's argument order.
			handleResult(msg.what, msg.obj, msg.arg1);
		}
	};
	
	public static CardAlbumFragment newInstance(int uid, int relation, String nickname, int gender, String avatar) {
		CardAlbumFragment fragment = new CardAlbumFragment();
		Bundle args = new Bundle();
		args.putInt("uid", uid);
		args.putInt("relation", relation);
		args.putString("nickname", nickname);
		args.putInt("gender", gender);
		args.putString("avatar", avatar);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void praise(int position) {
		// Remembered so handleResult can update this photo when the reply comes.
		praisePosition = position;
		AlbumPhoto photo = albums.get(position);
		HashMap<Object, Object> parms = new HashMap<Object, Object>();
		parms.put("pid", photo.getPid());
		parms.put("type", "praisephoto");
		ServiceRequest request = new ServiceRequest(10021, parms);
		activity.addTask(request, context, handler);
	}

	private void setItemListeners() {
		albumAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				switch (view.getId()) {
				case R.id.iv_anchor_avatar:
					Intent intent = new Intent();
					intent.setClass(activity, PhotoScrollActivity.class);
					intent.putExtra("index", position);
					intent.putExtra("phototype", 2);
					intent.putExtra("currentType", 2);
					intent.putExtra("relation", relation);
					intent.putExtra("fnickname", nickname);
					intent.putExtra("fuid", uid);
					intent.putExtra("favatar", avatar);
					intent.putExtra("gender", gender);
					// Started through the parent fragment with request code 12, so the result is
					// delivered to the parent.
					parentFragment.startActivityForResult(intent, 12);
					break;
				case R.id.view_praise_state:
					praise(position);
					break;
				default:
					break;
				}
			}
		});
	}

	private void loadAlbums()
	{			
		// A call while a request is outstanding does nothing, so refresh relies on refreshPending
		// to avoid losing a reset.
		if (!loading) {
			loading = true;
			HashMap<Object, Object> parms = new HashMap<Object, Object>();
			parms.put("fuid", uid);  
			parms.put("startindex", startIndex);	
			parms.put("recordnum", 20);		
			parms.put("type", 0);		
			parms.put("gender", gender);		
			ServiceRequest request = new ServiceRequest(1011, parms);	
			activity.addTask(request, context, handler);
		}
	}

	@Override
	public void refreshData() {}

	@SuppressWarnings("unchecked")
	public void handleResult(Object... paramVarArgs) {
		// Cleared only for album replies, so a praise reply arriving during an album load does not
		// let another album request be sent.
		int flag = (Integer)paramVarArgs[0];
		if (flag == 1011) {
			// Example: a refresh during a load sets startIndex to 0 and sets refreshPending. When
			// the old reply arrives, loading clears, a new page-0 request goes out, and the old
			// reply is returned unread.
			loading = false;
			if (refreshPending) {
				refreshPending = false;
				loadAlbums();
				return;
			}
		}
		HashMap<String, Object> result = (HashMap<String, Object>)paramVarArgs[1];
		if(result != null)
		{			
			int code = (Integer) result.get(NetConfig.StatusCodeKey);
			String msg = (String) result.get(NetConfig.MessageKey);
			switch (flag) {
			case 1011:
				if(code == NetConfig.DefaultCode){
					List<AlbumPhoto> listTmp = (List<AlbumPhoto>) result.get("album");
					// Page 0 replaces the list instead of appending, which covers both the first
					// load and a refresh.
					if (startIndex == 0) {
						albums.clear();
					}
					if(listTmp == null || listTmp.size() == 0){		
						if (albums.size() == 0) {
							noAlbumLayout.setVisibility(View.VISIBLE);
							albumList.setVisibility(View.GONE);
						}		
					} else {		
						noAlbumLayout.setVisibility(View.GONE);
						albumList.setVisibility(View.VISIBLE);	
						albums.addAll(listTmp);
						// A short page ends paging. Example: 20 returned gives hasMore true and
						// startIndex 20; then 7 returned gives hasMore false and startIndex 27.
						if(listTmp.size() <20 ){
							hasMore = false;	
						} else {
							hasMore = true;
						}
						startIndex += listTmp.size();			
					}
					// Set again after each reply so the cache stays bound to the current list.
					GlobalDataHolder.setCachedItems(albums);	
					albumAdapter.notifyDataSetChanged();	
				} else {
					if (albums.size() == 0) {
						noAlbumLayout.setVisibility(View.VISIBLE);
						albumList.setVisibility(View.GONE);	
					}
				}	
				// Only a CardOtherFragment parent receives the count, and it receives it on
				// failure too.
				if (parentFragment instanceof CardOtherFragment) {
					CardOtherFragment cardFragment = (CardOtherFragment) parentFragment;
					cardFragment.setAlbumCount(albums.size());
				}
				break;
			case 10021:
				Utils.showToast(msg);
				if (code == NetConfig.DefaultCode) {
					// Bounds check because a refresh may have shrunk the list since the praise was
					// sent.
					if (praisePosition < albums.size()) {
						albums.get(praisePosition).setActionId(1);
						albums.get(praisePosition).setPraiseNum(albums.get(praisePosition).getPraiseNum()+1);
						albumAdapter.notifyDataSetChanged(); // 通知刷新列表
					}
				}
				break;
			default:
				break;
			}
		} else {
			// A null reply shows the empty state only when nothing is displayed yet, so an
			// existing list stays.
			if (albums.size() == 0) {
				noAlbumLayout.setVisibility(View.VISIBLE);
				albumList.setVisibility(View.GONE);	
			}
		}	
	}

	@Override
	protected View createView() {
		return View.inflate(context, R.layout.fragment_album, null);
	}

	/**
	 * relation is only read when a photo is opened, so a new value applies from the next click.
	 */
	public void setRelation(int relation) {
		this.relation = relation;
	}
	
	@Override
	protected void initViews() {
		albumList = (RecyclerView) findView(R.id.rv_album);
		noAlbumLayout = (LinearLayout) findView(R.id.no_album_layout);
		albumList.setHasFixedSize(true);
		albumList.setNestedScrollingEnabled(false);
		albumList.setLayoutManager(new GridLayoutManager(activity, 2));
		// The adapter wraps the same albums list, so changes made here show after
		// notifyDataSetChanged.
		albumAdapter = new PhotoGridAdapter(R.layout.album_item, albums);
		albumList.setAdapter(albumAdapter);
		GlobalDataHolder.setCachedItems(albums);
		setItemListeners();	
		loadAlbums();
	}
	
	public void loadMoreIfNeeded() {
		// Only loads when the last page came back full.
		if (hasMore) {
			loadAlbums();
		}
	}
	
	public void refresh() {
		// When no load is running, this sends a page-0 request directly. Otherwise loadAlbums
		// below does nothing and the pending flag takes over.
		startIndex = 0;
		if (loading) {
			refreshPending = true;
		}
		loadAlbums();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity)getActivity();
		// The application context is used for inflation and for queued requests.
		context = activity.getApplicationContext();
		// Captured here for photo viewer launches and album count reporting.
		parentFragment = getParentFragment();
		Bundle args = getArguments();
		uid = args.getInt("uid");
		relation = args.getInt("relation");
		gender = args.getInt("gender");
		nickname = args.getString("nickname");
		avatar = args.getString("avatar");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != handler) {
			// Drops queued replies and nulls the handler so later messages are ignored.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
}
