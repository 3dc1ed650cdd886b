/*
 * Shows the current user's private-chat sessions as a swipe-to-delete list, loaded page by page
 * from ChatMessageDao on a background thread. loadChats fills fetchedItems off the UI thread and
 * posts loadMoreTask, which appends that page to allItems. refreshList then copies allItems into
 * displayItems, sorts it, and may pin a member built from roomInfo at the top. displayItems is the
 * list handed to the adapter, so deletes and taps change it together with allItems. Attaching to a
 * window, reload and each matching broadcast reset paging and load again from offset 0, and
 * detaching unregisters the receiver.
 */
package com.alsania.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.leisi.ui.R;
import com.alsania.adapter.ConversationListAdapter;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.domain.RoomMember;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserInfo;
import com.alsania.provider.ChatMessageDao;
import com.alsania.domain.ShowInfo;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.emoji.EmojiPreloader;
import com.alsania.view.swipeview.SwipeMenuCreator;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.alsania.view.swipeview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class ChatMenuView extends LinearLayout {
	/**
	 * Last state reported by onScrollStateChanged. onScroll does nothing while it is
	 * SCROLL_STATE_IDLE, so paging only starts during a scroll or fling.
	 */
	private int scrollState;
	/**
	 * Row offset for the next getSessions call. It advances by pageSize only after a full page
	 * arrives, and is set back to 0 before each fresh load.
	 */
	private int loadOffset;
	private int pageSize = 20;
	/**
	 * Becomes false once a page comes back shorter than pageSize. loadChats then does nothing
	 * until a reset sets it true again.
	 */
	private boolean hasMore = true;
	private SwipeMenuListView menuListView;
	private ConversationListAdapter adapter;
	/**
	 * Written by the load thread and read by loadMoreTask on the UI thread. It holds only the most
	 * recent page.
	 */
	List<RoomMember> fetchedItems;
	/**
	 * Every stored session, fetched again by each hasSelfInRecent call.
	 */
	List<RoomMember> recentItems;
	/**
	 * Sorted copy shown by the adapter.
	 */
	private ArrayList<RoomMember> displayItems = new ArrayList<RoomMember>();
    /**
     * Pages gathered in load order since the last reset. refreshList rebuilds displayItems from
     * it.
     */
    private ArrayList<RoomMember> allItems = new ArrayList<RoomMember>();
	private Activity activity;
	private ChatMessageDao chatProvider;
	private UnreadCounter messageCenter = UnreadCounter.getInstance();
	/**
	 * Member filled from roomInfo by refreshList and put at index 0 when no stored session matches
	 * it.
	 */
	private RoomMember selfItem;
	private ShowInfo roomInfo;
	private int roomId;
	private UserInfo account;
	private ChatItemSelectedListener listener;
	/**
	 * Runs on the UI thread after a page is fetched. An offset of 0 marks a fresh load, so the old
	 * pages are dropped first. With pageSize 20, a page of 20 moves loadOffset from 0 to 20 and
	 * keeps hasMore true; a page of 7 sets hasMore false and leaves loadOffset as it was.
	 */
	private Runnable loadMoreTask = new Runnable() {
		@Override
		public void run() {
			if (null != fetchedItems) {
				if (loadOffset == 0) {
					allItems.clear();
				}
				
				if (fetchedItems.size() < pageSize) {
					hasMore = false;
				} else {
					hasMore = true;
					loadOffset += pageSize;
				}
				
				allItems.addAll(fetchedItems);
				
				refreshList();
			}
		}
	};
	/**
	 * The single fetch thread; no new one is started while it is alive.
	 */
	Thread loadThread;
 
	/**
	 * Fetches one page at loadOffset on a new thread and prefetches emoji for each session name.
	 * It then posts callback to the UI thread. A call made while a fetch is still running is
	 * dropped, not queued.
	 */
	private void loadChats(final Runnable callback) {
		if (loadThread != null && loadThread.isAlive()){
			return;
		}
		if (hasMore) {
			loadThread = new Thread(new Runnable() {
				public void run() {
					fetchedItems = chatProvider.getSessions(account.getUserId(),
							loadOffset, pageSize);
					for (RoomMember item : fetchedItems) {
						EmojiPreloader.prefetch(item.getName());
					}
					if (null != callback)
						activity.runOnUiThread(callback);
				}
			});
			loadThread.start();
		}
	}

	/**
	 * Reads every session, using getSessionCount as the page size, and reports whether any of them
	 * has selfItem's level. The loop does not stop at the first match. The read happens on the
	 * calling thread, which is the UI thread when refreshList calls it.
	 */
	private boolean hasSelfInRecent() {
		boolean result = false;
		recentItems = chatProvider.getSessions(account.getUserId(), 0,
				chatProvider.getSessionCount(account.getUserId()));
		if (recentItems != null) {
			for (int i = 0; i < recentItems.size(); i++) {
				if (recentItems.get(i).getLevel() == selfItem.getLevel()) {
					result = true;
				} 
			}
		}
		return result;
	}

	/**
	 * Only this constructor sets roomInfo. refreshList uses it, so the XML constructors need it
	 * set by some other route.
	 */
	public ChatMenuView(Context context, ShowInfo roomInfo, int roomID) {
		super(context);
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		this.activity = (Activity) context;
		this.roomInfo = roomInfo;
		this.roomId = roomID;
		initView();
	}

	public ChatMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (Activity) context;
		initView();
	}

	public ChatMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.activity = (Activity) context;
		initView();
	}

	/**
	 * Inflates the layout, creates the DAO and loads the account. It then wires the swipe menu,
	 * the click and scroll listeners, and starts the first page load.
	 */
	public void initView() {
		selfItem=new RoomMember();
		this.setVisibility(View.VISIBLE);
		inflate(activity, R.layout.view_liveroom_chat_menu, this);
		chatProvider = new ChatMessageDao();
		account = PreferenceUtils
				.loadUser(activity.getApplicationContext());
		menuListView = (SwipeMenuListView) findViewById(R.id.lv_system_notification);
		adapter = new ConversationListAdapter(activity, displayItems, chatProvider);
		
		// Gives each row one swipe action: a red button 90dp wide. Its index is 0, which is the
		// case onMenuItemClick handles.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						activity.getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				openItem.setWidth(DensityUtils.dp2px(
						activity, 90.0F));
				// set item title
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				openItem.setTitle("删除");
				// add to menu
				menu.addMenuItem(openItem);
			}

		};
		 // set creator
		menuListView.setMenuCreator(creator);
		// position indexes displayItems. For the three listed peer ids, the row is only removed
		// from view; the session stays in storage and in allItems. For any other peer, the session
		// is removed from allItems and deleted from the DAO, and the unread total is recomputed.
		menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				if(displayItems!=null&&displayItems.size()>position){
				RoomMember item = displayItems.get(position);
				int peerId = item.getLevel();
				switch (index) {
				case 0:
					if(peerId == 1000038 || peerId == 1000042  || peerId == 1000048){

					}else{
						// remove(Object) drops one matching element; the check below drops a
						// second match if there is one.
						allItems.remove(item);
						if(allItems!=null&&allItems.contains(item)){
							allItems.remove(item);
						}
						chatProvider.deleteSession(account.getUserId(), peerId);
						UnreadCounter.getInstance().setPrivateCount(chatProvider.getUnreadTotal(account.getUserId()));
					}
					// Removes by index, in both branches.
					displayItems.remove(position);
					adapter.notifyDataSetChanged();
					break;
				}
			 }
		   }
		});

		menuListView.setAdapter(adapter);
		menuListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollState == SCROLL_STATE_IDLE)
					return;
				// Example: firstVisibleItem 10 and visibleItemCount 5 give lastItem 14. With 15
				// items, 14 equals totalItemCount - 1, so the next page is requested.
				int lastItem = firstVisibleItem + visibleItemCount - 1;
				if (lastItem == totalItemCount - 1 && hasMore) {
					loadChats(loadMoreTask);
				}
			}
 
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ChatMenuView.this.scrollState = scrollState;
			}
		});

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is checked against both lists because both are indexed below.
				if(displayItems!=null&&displayItems.size()>position&&allItems!=null&&allItems.size()>position){
				// Age is the comparator's first key, so zeroing it changes where this item lands
				// at the next sort.
				displayItems.get(position).setAge(0);
				allItems.get(position).setAge(0);
				RoomMember item = displayItems.get(position);
				if (null != listener)
					listener.onChatItemSelected(item);
				// Hands the list to the adapter again so the changed age is shown.
				adapter.setMessages(displayItems);
				Tracker.getInstance().track(
						TrackEventBuilder
								.create()
								.withCategory("PrivateChat")
								.withPage("RoomHome")
								.withAction("Room")
								.withType(EventType.Click)
								.withParam("roomId", roomId)
								.withParam("touid",
										displayItems.get(position).getLevel())
								.withParam(
										"uid",
										PreferenceUtils.loadUser(activity)
												.getUserId())
								.getEvent());
				}
			}
		});
		loadChats(loadMoreTask);
	}
 
	/**
	 * Rebuilds displayItems from allItems, sorts it with ChatItemComparator, then fills selfItem
	 * from roomInfo and account. When the room's uid is not the current user and no stored session
	 * matches, selfItem is put at index 0 of both lists after the sort, so it stays first. An
	 * earlier copy is removed first only when both lists contain it. roomInfo must be set before
	 * this runs.
	 */
	protected void refreshList() {
		if (displayItems != null) {
			displayItems.clear();
			displayItems.addAll(allItems);
			Collections.sort(displayItems, new ChatItemComparator());
			selfItem.setLevel(roomInfo.getLevel());
			selfItem.setRank(roomInfo.getTotalRank());
			// The level ends up as the room's uid, and hasSelfInRecent compares that value against
			// session levels.
			selfItem.setLevel(roomInfo.getUid());
			selfItem.setUid(roomInfo.getUid());
			selfItem.setNickname(roomInfo.getNickname());
			selfItem.setAvatar(roomInfo.getAvatar());
			selfItem.setFlag(account.getUserId());
			selfItem.setAge(0);
			selfItem.setSeatNo(5);
			selfItem.setAge(Utils.getAge(roomInfo.getBirthday()));
			if(roomInfo.getUid()!=account.getUserId()){
				if(hasSelfInRecent()){
				
				}else{
					if(displayItems.contains(selfItem)&&allItems.contains(selfItem)){
						displayItems.remove(selfItem);
						allItems.remove(selfItem);
					}else{
						
					}
					displayItems.add(0, selfItem);
					allItems.add(0, selfItem);
				}
			}
			adapter.setMessages(displayItems);
		}
	}
	
   /**
    * Recomputes the unread total and starts a load from offset 0. allItems is cleared now, but
    * displayItems keeps its old rows until loadMoreTask runs.
    */
   public void reload(){
	   UnreadCounter.getInstance().setPrivateCount(chatProvider.getUnreadTotal(account.getUserId()));
	   allItems.clear();
	   loadOffset = 0;
	   hasMore = true;
	   loadChats(loadMoreTask);
   }
  /**
   * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so attach and
   * detach must alternate.
   */
  OpenfireMessageReceiver receiver;
 
  @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// displayItems is null after a detach. refreshList later passes this new list to the
		// adapter through setMessages.
		if (displayItems == null) {
			displayItems = new ArrayList<RoomMember>();
		}
		// Any of these four actions triggers a full reload in OpenfireMessageReceiver.
		IntentFilter pingFilter = new IntentFilter();
		pingFilter.addAction("com.alsania.receive_openfiremsg");
		pingFilter.addAction("com.alsania.send_openfiremsg_success");
		pingFilter.addAction("com.alsania.action_openfire_msg_sendfail");
		pingFilter.addAction("com.alsania.action_openfire_msg_refresh");
		receiver = new OpenfireMessageReceiver();
		activity.registerReceiver(receiver, pingFilter);
		setVisibility(View.VISIBLE);
		// Same reset as reload: update unread count, clear pages, reload from offset 0.
		UnreadCounter.getInstance().setPrivateCount(chatProvider.getUnreadTotal(account.getUserId()));
		allItems.clear();
		loadOffset = 0;
		hasMore = true;
		loadChats(loadMoreTask);
    }
  
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.setVisibility(View.GONE);
		activity.unregisterReceiver(receiver);
		if(displayItems!=null){
			displayItems.clear();
			// Until the next attach, displayItems is null. refreshList then skips its work, and
			// onMenuItemClick and onItemClick do nothing.
			displayItems = null;
		}
	}

	/**
	 * Each received broadcast discards all loaded pages and reloads from offset 0.
	 */
	public class OpenfireMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			UnreadCounter.getInstance().setPrivateCount(chatProvider
					.getUnreadTotal(account.getUserId()));
			allItems.clear();
			loadOffset = 0;
			hasMore = true;
			loadChats(loadMoreTask);
		}
	}

	/**
	 * Sorts by age, descending. Ties go by joinTime, descending; equal join times compare as
	 * equal.
	 */
	public class ChatItemComparator implements Comparator {
		/**
		 * Example: ages 30 and 25 give 25 - 30 = -5, so the 30-year-old item sorts first.
		 */
		public int compareItems(RoomMember bo1, RoomMember bo2) {
			if (bo1.getAge() != bo2.getAge()) {
				return bo2.getAge() - bo1.getAge();
			} else {
				if (bo2.getJoinTime() > bo1.getJoinTime()) {
					return 1;
				} else if (bo2.getJoinTime() < bo1.getJoinTime()) {
					return -1;
				}
				return 0;
			}
		}
		@Override
		public int compare(Object o1, Object o2) {
			// Raw Comparator: any element that is not a RoomMember throws ClassCastException.
			return compareItems((RoomMember) o1, (RoomMember) o2);
		}
	}

	/**
	 * Called from onItemClick with the tapped row's member.
	 */
	public static interface ChatItemSelectedListener {
		public void onChatItemSelected(RoomMember chat);
	}

	/**
	 * Only one listener is kept; passing null stops the callbacks.
	 */
	public void setOnChatItemSelectedInterface(ChatItemSelectedListener listener) {
		this.listener = listener;
	}
}
