/*
 * Panel for choosing a song: it lists songs already stored as mp3 files, searches a server, and
 * downloads a chosen result along with its lyrics. Stored songs are found by parsing file names of
 * the form album#####singer#####title#####index.mp3 in an mp3 folder under PathConfig.baseDir. A
 * new download is named with the next index after the largest one found there. Search replies and
 * download progress both arrive through messageHandler. currentSongs is the list the adapter shows
 * and SongClickListener indexes, and it switches between downloadedSongs and search results. The
 * back button and a tap on a stored song call into audioActivity, so setActivity must be called
 * first.
 */
package com.alsania.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.ResponseParser;
import com.alsania.http.RequestListener;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.adapter.SongListAdapter;
import com.alsania.ui.audio.AudioTrack;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSongView extends RelativeLayout {
	private ListView searchListView;
	private EditText searchEditText;
	private TextView searchTextView;
	private Button backButton;
	private RelativeLayout toSearchLayout;
	private LinearLayout searchLayout;
	private RelativeLayout editorLayout;
	private RelativeLayout topLayout;
	private ImageView cleanImage;
	private SongListAdapter songAdapter;
	private InputMethodManager inputManager;
	private ScaleAnimation showAnimation;
	private ScaleAnimation hideAnimation;
	private AudioShowActivity audioActivity;
	/**
	 * Set in SongClickListener to the index, in getDownLoadedSong's sorted order, of the last
	 * stored song whose title matches the one played.
	 */
	private int currentSongIndex;
	/**
	 * Either the same list object as downloadedSongs or the latest non-empty search result.
	 */
	protected ArrayList<AudioTrack> currentSongs;
	private Context context;
	/**
	 * Scanned once at construction, then grows as downloads complete. show and handleBackPressed
	 * point currentSongs at this same object, not at a copy.
	 */
	private ArrayList<AudioTrack> downloadedSongs;
	/**
	 * Cleared when any message other than a progress update arrives.
	 */
	protected boolean searching;
	/**
	 * Filled again on each getMaxCount call.
	 */
	private ArrayList<AudioTrack> downloadedSongsCache;
	
 
	/**
	 * Handler bound to the looper of the thread that builds the view. Download callbacks post
	 * here, so row updates happen on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 is reserved for progress: arg1 is the row position and arg2 the percent. Any
			// other what is a request id carrying a result map.
			if(msg.what==0){
				int pos = msg.arg1;
				int curr = msg.arg2;
				updateProgress(pos, curr);
			}else{
			searching = false;
			int requestId = msg.what;
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			if (map != null) {
				int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
				String message = (String) map.get(NetConfig.MessageKey);
				// currentSongs is replaced only when a non-empty list came back.
				ArrayList<AudioTrack> songList = (ArrayList<AudioTrack>) map.get("songList");
				if (statusCode == 0 && songList!=null && songList.size() > 0) {
					currentSongs = songList;
					// Only request 200040, the one search sends, hides the keyboard and refreshes
					// the adapter.
					switch (requestId) {
					case 200040:
						hideKeyboard();
						songAdapter.setSongs(currentSongs);
						break;
					}
				} else {
					// Shows the server message on an error status or an empty list.
					Utils.showToast(getContext(), message);
				}
			}
		  }
		}
	};
 

	public SearchSongView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	public SearchSongView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SearchSongView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Scans the stored songs before inflating. bindViews must run before setListeners and before
	 * inputManager is fetched, since both use the bound views.
	 */
	private void initViews(Context context) {
		this.context = context;
		// 获取歌曲列表
		downloadedSongs = getDownLoadedSong();
		inflate(context, R.layout.view_liveroom_search_song, this);
		// Both animations scale only horizontally over 200 ms, pivoting on the view's right-bottom
		// corner.
		showAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		showAnimation.setDuration(200);
		hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		hideAnimation.setDuration(200);
		bindViews();
		setListeners();
		inputManager = (InputMethodManager) searchEditText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * The adapter gets a SongClickListener, so row taps reach currentSongs through the position
	 * tag.
	 */
	private void bindViews() {
		searchListView = (ListView) findViewById(R.id.lv_searchRecords);
		songAdapter = new SongListAdapter(getContext(),new SongClickListener());
		searchListView.setAdapter(songAdapter);
		searchTextView = (TextView) findViewById(R.id.tv_search);
		searchEditText = (EditText) findViewById(R.id.et_search);
		backButton = (Button) findViewById(R.id.btn_back);
		toSearchLayout = (RelativeLayout) findViewById(R.id.rl_to_search);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		editorLayout = (RelativeLayout) findViewById(R.id.rl_search_editor);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		cleanImage = (ImageView)findViewById(R.id.iv_clean_et);

	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				audioActivity.showContent();
				SearchSongView.this.setVisibility(View.GONE);
				
			}
		});
		// Switches to edit mode: it hides the top bar and search bar, shows the editor, then
		// focuses the field and opens the keyboard.
		toSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				editorLayout.setVisibility(View.VISIBLE);
				searchEditText.setFocusable(true);
				searchEditText.setFocusableInTouchMode(true);
				searchEditText.requestFocus();
				showKeyboard();
				searchTextView.setVisibility(View.VISIBLE);
			}
		});
		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace-only text counts as empty and shows a toast
				// instead of searching.
				String str = searchEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(str)) {
					search(str);
				}else{
					Utils.showToast(audioActivity, "内容不能为空");
				}
			}
		});
		cleanImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchEditText.setText("");
			}
		});
		
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// 获取本地歌曲列表
	private ArrayList<AudioTrack> getDownLoadedSong() {
		// Example: "A#####B#####C#####12.mp3" splits into four parts; dropping the last four
		// characters of "12.mp3" leaves "12", so the index is 12. Names that split into more or
		// fewer than four parts, or whose index is not all digits, are skipped. A missing folder
		// yields an empty list. The result is sorted by index, ascending.
		ArrayList<AudioTrack> songs = new ArrayList<AudioTrack>();
		File file = new File(PathConfig.baseDir+"mp3"+ File.separator);
		String[] split;
		AudioTrack song;
		if (file.exists() && file.isDirectory()) {
			File[] listFiles = file.listFiles();
			if (listFiles != null) {
				for (int i = 0; i < listFiles.length; i++) {
					if (!listFiles[i].isDirectory()) {
						String objectName = listFiles[i].getName();
						if (objectName.trim().endsWith(".mp3")) {
							split = objectName.split("#####");
							if (split.length == 4) {
								// 判断第四个是否为int
								boolean matches = split[3].substring(0, split[3].length()-4).matches("[0-9]+");
								if (matches) {
									song = new AudioTrack();
									song.album = split[0];
									song.singer = split[1];
									song.title = split[2];
									song.index = Integer.parseInt(split[3].substring(0, split[3].length()-4));
									songs.add(song);
								}
							}
						}
					}
				}
			} else {
				return songs;
			}
		}
		// Equal indexes compare as equal.
		Collections.sort(songs, new Comparator<AudioTrack>() {
			public int compareByIndex(AudioTrack player,
					AudioTrack anotherPlayer) {
				if (player.index > anotherPlayer.index) {
					return 1;
				} else if (player.index < anotherPlayer.index) {
					return -1;
				}
				return 0;
			}
			@Override
			public int compare(AudioTrack lhs, AudioTrack rhs) {
				
				return compareByIndex(lhs, rhs);
			}
		});
		return songs;
	}
 
	/**
	 * 显示键盘
	 */
	protected void showKeyboard() {
		inputManager.showSoftInput(searchEditText, 0);
	}

	/**
	 * Turns an adapter position into a child index by subtracting the first visible position.
	 * Example: position 12 with first visible 9 gives child 3. Rows above the screen give a
	 * negative value and rows below give a null child, and both are skipped.
	 */
	protected void updateProgress(int currentPosition,int percent) {
		int firstVisiblePosition =currentPosition-searchListView.getFirstVisiblePosition();
		if(firstVisiblePosition>=0){
			View childAt = searchListView.getChildAt(firstVisiblePosition);
			if(childAt!=null){
			SongListAdapter.SongViewHolder holder = (SongListAdapter.SongViewHolder)childAt.getTag();	
			holder.progressBar.setProgress(percent);
			}
		}
			
	}

	/**
	 * Sends request 200040 with the keyword under "key". The network check only shows a toast; the
	 * request is still sent. "activityName" gets this class's simple name.
	 */
	protected void search(String keyword) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("key", keyword);
		ServiceRequest request = new ServiceRequest(200040, map);
		if (!Utils.isNetworkAvailable(context.getApplicationContext()))  {
			Utils.showToast(context, context.getResources().getString(R.string.no_connectivity_internet));
		}
		request.getParams().put("activityName", getClass().getSimpleName());
		RequestDispatcher.startRequest(request, context,messageHandler);
	}

	/**
	 * Builds the "v2/song/%s" URL with the access token, then fills %s with the title. duration is
	 * set to 1 while the URL is fetched and the file downloads, and back to 0 on failure or
	 * completion. The first entity's mp3Url and lrcUrl are passed on to downloadFiles. string is
	 * the file base name used for the mp3.
	 */
	protected void fetchSongUrl(String title,final int position,final String string) {
	    HashMap<Object, Object> paramMap=new HashMap<Object, Object>();
	    final String titles=title;
	    paramMap.put("accessToken", PreferenceUtils.loadUser(getContext()).getAccessToken());
		String musicUrl=ServerApi.getInstance().buildUrlWithParams2("v2/song/%s", paramMap);
		 final String url=String.format(musicUrl,title);
		final AudioTrack track = currentSongs.get(position);
		track.duration=1;
	    ResponseParser parser = new ResponseParser(1);
		
	    BaseHttpRequest musicRequest=new BaseHttpRequest(url, null, parser, getContext());
		musicRequest.executeGet(new RequestListener() {			
			
			@Override
			public void onRequestFinish(BaseHttpRequest request, Object object) {
				
				JSONObject jsonObject = (JSONObject)object;
				JSONObject data = jsonObject.optJSONObject("data");
				// A reply without data or entities, or with an empty array, takes the failure
				// branch.
				JSONArray entities = data == null ? null : data.optJSONArray("entities");
				if (null != entities&&entities.length()>0) {
					String mp3Url = entities.optJSONObject(0).optString("mp3Url");
					String lrcUrl = entities.optJSONObject(0).optString("lrcUrl");
					downloadFiles(mp3Url, lrcUrl,titles,position,string,track);
				} else {
					track.duration=0;
					songAdapter.notifyDataSetChanged();
				}
			}
		});
	    
	}

	/**
	 * Starts the lyric and mp3 downloads side by side. The lyric is named after the title, while
	 * the mp3 gets the composite name so getDownLoadedSong can parse it later. Only the mp3
	 * download reports progress and completion.
	 */
	protected void downloadFiles(String musicUrl,String lrcUrl,String lrcName,final int position,final String target,final AudioTrack track) {
		//下载歌词
		FileDownloader down =new FileDownloader(lrcUrl, ".lrc",lrcName,PathConfig.mp3Dir, new FileDownloader.DownloadCallback() {
			@Override
			public void onProgress(long totalSize, long downloadedSize) {
				
			}
			@Override
			public void onComplete(String file) {
			}
		});
		down.start();
		//下载歌曲
		FileDownloader downLoad =new FileDownloader(musicUrl, ".mp3", target,PathConfig.mp3Dir, new FileDownloader.DownloadCallback() {
			@Override
			public void onProgress(long downloadedSize, long totalSize) {
				// Example: 512 of 2048 bytes gives 51200 / 2048 = 25 percent. what 0 routes the
				// message to updateProgress.
				Message msg = new Message();
				msg.what=0;
				msg.arg1=position;
				msg.arg2=(int) (downloadedSize*100/totalSize);
			    messageHandler.sendMessage(msg);
			}
			@Override
			public void onComplete(String file) {
				// track is the song captured when it was tapped. The row is only updated
				// while currentSongs still shows it at position.
				track.duration=0;
				// The finished track is added to the stored list and the list is persisted.
				downloadedSongs.add(track);
				PreferenceUtils.saveSongList(downloadedSongs);
				int firstVisiblePosition = searchListView.getFirstVisiblePosition();
				int itemPosition = position-firstVisiblePosition;
				if(itemPosition>=0 && position < currentSongs.size() && currentSongs.get(position) == track){
				View childAt = searchListView.getChildAt(itemPosition);
				// the row may have scrolled out of view while downloading
				if(childAt!=null){
				SongListAdapter.SongViewHolder holder = (SongListAdapter.SongViewHolder)childAt.getTag();
				holder.tagImage.setImageResource(R.drawable.song_downlaod_tag);
				holder.selectText.setText("播放");
				holder.selectText.setTextColor(Color.parseColor("#ff7747"));
				holder.selectText.setBackgroundResource(R.drawable.song_select_bg);
				holder.selectText.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				}
				}
			}
		});
		downLoad.start();
	}

	/**
	 * Shows the stored songs; currentSongs becomes the downloadedSongs object itself.
	 */
	public void show() {
		currentSongs=downloadedSongs;
		songAdapter.setSongs(currentSongs);
		setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true when the panel consumed the back press. With the top bar visible it closes the
	 * panel. Otherwise it leaves edit mode, clears the text and restores the stored list. It
	 * returns false when the panel is not shown.
	 */
	public boolean handleBackPressed() {
		if (isShown()) {
			if (topLayout.isShown()) {
			    setVisibility(View.GONE);
			}else{
				topLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				editorLayout.setVisibility(View.GONE);
				searchEditText.setText("");
				currentSongs=downloadedSongs;
				songAdapter.setSongs(currentSongs);
			}
			return true;
		} else {
			return false;
		}
	}
 
	public class SongClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold the row position as an Integer.
			int position = (Integer) v.getTag();
			AudioTrack audioTrack = currentSongs.get(position);
			// 获取当前歌曲序号
			ArrayList<AudioTrack> songs = getDownLoadedSong();
			for (int j = 0; j < songs.size(); j++) {
				if (songs.get(j).album.equals(audioTrack.album) && songs.get(j).title.equals(audioTrack.title) && songs.get(j).singer.equals(audioTrack.singer)) {
					audioTrack.index = songs.get(j).index;
				}
			}
			// Stored song: its paths go to the activity, then the panel is closed.
			if (audioTrack.isDownloaded()) {
				audioActivity.onSongSearch(audioTrack.getFilePath(), audioTrack.getLyricPath(), SearchSongView.this);
				// 获取当前歌曲序号
				  songs = getDownLoadedSong();
					for (int j = 0; j < songs.size(); j++) {
						if (songs.get(j).title.equals(audioTrack.title)) {
							currentSongIndex = j;
						}
					}
					hideKeyboard();
                 	// In edit mode this restores the layout and list, otherwise it hides the
                 	// panel; the next line hides it either way.
                 	SearchSongView.this.handleBackPressed();
					setVisibility(View.GONE);
			} else { // 下载歌曲
				int firstVisiblePosition = searchListView.getFirstVisiblePosition();
				int selectedPosition = position-firstVisiblePosition;
				if(selectedPosition>=0){
				View childAt = searchListView.getChildAt(position-firstVisiblePosition);
				SongListAdapter.SongViewHolder holder = (SongListAdapter.SongViewHolder)childAt.getTag();
				holder.selectText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(0);
				// Example: stored indexes 3 and 7 give 8. With none stored, getMaxCount returns 1,
				// so the first download gets 2.
				int maxCount = getMaxCount()+1;
				fetchSongUrl(currentSongs.get(position).title,position,audioTrack.album+"#####"+audioTrack.singer+"#####"+audioTrack.title+"#####"+maxCount);
			  }
			}
		}
	}
	
	/**
	 * Re-scans the folder on each call and returns the largest stored index, or 1 when nothing is
	 * stored.
	 */
	public int getMaxCount(){
		downloadedSongsCache = getDownLoadedSong();
		List<Integer> list=new ArrayList<Integer>();
		for(int i = 0; i <downloadedSongsCache.size(); ++i) {
		     list.add(downloadedSongsCache.get(i).index);
		}
		if(list.size()>0){
			return Collections.max(list);
		}
		return 1;
	}
	
	/**
	 * Host activity used by the back button and by taps on stored songs.
	 */
	public void setActivity(AudioShowActivity activity) {
		this.audioActivity = activity;
	}
}
