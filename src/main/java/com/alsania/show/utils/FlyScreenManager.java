/*
 * Shows fly-screen effects over a FrameLayout, at most four at once in stacked rows, with the rest
 * waiting in a queue. onFlyMessage reads a JSON message and picks a route: a downloaded frame set,
 * a downloaded picture, a cached background pack or plain text. Each route builds a DanmuData on a
 * worker HandlerThread and sends it as message 111 to uiHandler, which either starts an effect or
 * queues it. Each effect's end listener frees its row and starts the next queued item.
 * runningCount, slotInUse and waitingQueue are the shared state that clearViews, resetFly and the
 * EventBus handler reset together.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alsania.config.ResourceConfig;
import com.alsania.domain.event.FlyScreenEvent;
import com.alsania.show.danmu.DanmuData;
import com.alsania.show.danmu.DanmuEndListener;
import com.alsania.show.danmu.DanmuView;
import com.alsania.show.danmu.FlyDanmuView;
import com.alsania.show.danmu.SinglePicDanmuView;
import com.alsania.show.danmu.TextDanmuView;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.FileDownloader;
import com.alsania.utils.FlyBgCache;
import com.alsania.utils.ImageSetDownloader;
import com.alsania.utils.Utils;
import com.alsania.utils.emoji.EmojiSpanBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FlyScreenManager{
	private Context context;
	private FrameLayout container;
	/**
	 * Items waiting for a free row; onFlyMessage drops new messages once this holds more than 200.
	 */
	private LinkedList<DanmuData> waitingQueue;  // 等待队列

	private int runningCount;//当前显示的特效数目

	private Handler workHandler;
	private HandlerThread workThread;

	private Handler uiHandler;

	/**
	 * Row count and concurrency limit; slotInUse has one entry per row.
	 */
	private int maxConcurrent=4;
	/**
	 * Per row, 1 while an effect occupies it and -1 when free; row i gets a vertical offset of i
	 * times 50dp converted by DensityUtils.dip2px.
	 */
	private int[] slotInUse;
	private AudioShowActivity activity;

	public FlyScreenManager(Context context, FrameLayout flyScreen,AudioShowActivity activity) {
		runningCount=0;
		// The no-argument Handler binds to the looper of the thread running this constructor, so
		// queueing and starting effects happen on that thread.
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==111){
					DanmuData data= (DanmuData) msg.obj;
					enqueueOrShow(data);
				}
			}
		};
		this.context=context;
		this.container=flyScreen;
		this.activity=activity;
		waitingQueue = new LinkedList<>();
		slotInUse=new int[maxConcurrent];
		for(int i=0;i<slotInUse.length;i++){
			slotInUse[i]=-1;
		}
		// The worker thread is stopped only in finalize.
		workThread = new HandlerThread("FlyingScreenEffectThread");
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
		EventBus.getDefault().register(this);
	}

	/**
	 * With frames the view is a TextDanmuView; otherwise type 113 gives a SinglePicDanmuView and
	 * any other type a FlyDanmuView, so the 0 passed for frame effects is not read.
	 */
	private DanmuView createEffect(boolean hasFrame,int type) {
		DanmuView view = null;
		if(hasFrame){
			//有帧动画的飞屏
			view = new TextDanmuView(context);
		}else {
			//无帧动画的飞屏
			if(type == 113){
				//单张图片飞屏
				view = new SinglePicDanmuView(context);
			}else{
				//普通飞屏
				view = new FlyDanmuView(context);
			}
		}
		// The view reports its row through getIndex, which must match the index startEffect passed
		// to show, or the wrong row would be freed.
		view.attach(container, new DanmuEndListener() {
			@Override
			public void onFinish(DanmuView danmu) {
				runningCount = runningCount - 1;
				int index=danmu.getIndex();
				slotInUse[index] =-1;
				startNextQueued();
			}
		});
		return view;
	}

	// 进入队列还是显示
	private void enqueueOrShow(DanmuData data) {
		// With four effects running, a fifth item waits here until one finishes.
		if (runningCount >= maxConcurrent) {
			// 进入队列
			waitingQueue.add(data);
		} else {
			// 可以展示
			startEffect(data);
		}
	}

	/**
	 * Used for a downloaded background picture; setting picUrl makes startEffect choose the
	 * single-picture view.
	 */
	private void postSimpleFly(final String text,final String picUrl){
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				Message data =Message.obtain();
				data.what=111;
				DanmuData danmuData = new DanmuData();
				danmuData.text = EmojiSpanBuilder.toSpannable(text);
				danmuData.picUrl = picUrl;
				data.obj=danmuData;
				// release sets uiHandler to null, so work posted before it drops its item instead
				// of sending.
				if(uiHandler!=null)
					uiHandler.sendMessage(data);
			}
		});
	}

	/**
	 * Downloads the numbered frame images, decodes them into drawables and, if at least one
	 * decodes, posts a frame effect through the worker thread.
	 */
	private void loadHeaderFrames(final String title, final String text, final int userId, String header_base, int header_frames) {
		new ImageSetDownloader(header_base, header_frames, new ImageSetDownloader.CompleteCallback() {
			@Override
			public void onComplete(String path) {
				File file = new File(path);
				if(file.isDirectory()){
					final ArrayList<BitmapDrawable> list = new ArrayList<BitmapDrawable>();
					// Frames are added in frame order (0.png .. n-1.png); listFiles does not sort them.
					File[] frames = file.listFiles();
					// Sorts on the integer before the first dot, so 0, 1, 2, 10 stay in that order
					// where a text sort would give 0, 1, 10, 2; a name without a leading number
					// throws NumberFormatException.
					Arrays.sort(frames, (a, b) -> Integer.parseInt(a.getName().split("\\.")[0]) - Integer.parseInt(b.getName().split("\\.")[0]));
					for(File f : frames){
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(f.getAbsolutePath());
							BitmapFactory.Options o = new BitmapFactory.Options();
							// RGB_565 uses two bytes per pixel instead of four and keeps no alpha.
							o.inPreferredConfig = Bitmap.Config.RGB_565;
							list.add(new BitmapDrawable(BitmapFactory.decodeStream(fis,null,o)));
						} catch (FileNotFoundException e1) {
							// A frame file that cannot be opened is skipped and the rest still
							// play.
							e1.printStackTrace();
						}finally {
							if(fis!=null){
								try {
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					if (list.size() > 0) {
						workHandler.post(new Runnable() {
							@Override
							public void run() {
								Message data = Message.obtain();
								data.what = 111;
								DanmuData danmuData = new DanmuData();
								danmuData.title = title;
								danmuData.text = EmojiSpanBuilder.toSpannable(text);
								danmuData.userId = userId;
								danmuData.frames = list;
								data.obj = danmuData;
								if (uiHandler != null)
									uiHandler.sendMessage(data);
							}
						});
					}
				}
			}
		}).startDownload();

	}


		/**
		 * Builds a plain or background effect; when bgJson is given its flyBg1 to flyBg4 entries
		 * become the four background URLs, and optString gives an empty string for a missing key.
		 */
		private void postFlyWithBackground(final String title, final String text,final String avatarUrl,final int userId,final int type,final JSONObject bgJson) {
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				Message data = Message.obtain();
				data.what = 111;
				DanmuData danmuData = new DanmuData();
				danmuData.avatarUrl = avatarUrl;
				danmuData.title = title;
				danmuData.text = EmojiSpanBuilder.toSpannable(text);
				danmuData.userId = userId;
				danmuData.type = type;
				if(bgJson!=null){
					danmuData.bgUrl=bgJson.optString("flyBg1");
					danmuData.nameBgUrl=bgJson.optString("flyBg2");
					danmuData.textBgUrl=bgJson.optString("flyBg3");
					danmuData.endBgUrl=bgJson.optString("flyBg4");
				}
				data.obj = danmuData;
				if (uiHandler != null)
					uiHandler.sendMessage(data);
			}
		});
	}

	/**
	 * 展示一个特效
	 */
	private void startEffect(DanmuData data) {
		// 没有空闲行时使用第0行
		int weirdIndex=0;
		// Takes the first row not marked 1; for example slots [1, -1, 1, -1] give row 1.
		for(int i=0;i<slotInUse.length;i++){
			if(slotInUse[i]!=1){
				slotInUse[i]=1;
				weirdIndex=i;
				break;
			}else {
				continue;
			}
		}
		runningCount = runningCount + 1;
		int offSetDp = 50;  // 每行位置偏移dp值
		// Row 2 gets twice the pixel value DensityUtils.dip2px returns for 50dp.
		int offSety = weirdIndex * DensityUtils.dip2px(context, offSetDp);
		// No frames and no picture means type 112, the plain fly view; a picture means 113.
		boolean hasFrame=false;
		DanmuView view = null;
		// 判断有没有帧信息
		if (data.frames == null || data.frames.size() <= 0) {
			//无帧信息
			if(TextUtils.isEmpty(data.picUrl)){
				view = createEffect(hasFrame,112);
			}else {//有图片路径
			    view = createEffect(hasFrame,113);//单张图片飞屏
			}
		} else {
			//有帧信息
			hasFrame = true;
			view = createEffect(hasFrame,0);
		}
		// The row index goes to the view so its end listener can free that row.
		view.show(data, offSety, weirdIndex);
	}

	// 下一个等待展示的飞屏
	private void startNextQueued() {
		// Starts one queued item per finished effect, only while below the limit.
		if(waitingQueue.size()!=0&&runningCount!=maxConcurrent){
			startEffect(waitingQueue.removeFirst());
		}
	}


	/**
	 * Unlike resetFly, this leaves the view visible state alone.
	 */
	private void clearViews() {
		// Pending message-111 items are removed too, so effects already built on the worker thread
		// do not appear after the clear.
		waitingQueue.clear();
		if(uiHandler!=null)
			uiHandler.removeCallbacksAndMessages(null);
		// Animations are cleared before the children are removed; row marks and the running count
		// are reset here directly.
		for(int i=0;i<container.getChildCount();i++){
			View v=container.getChildAt(i);
			v.clearAnimation();
		}
		container.removeAllViews();
		for(int i=0;i<slotInUse.length;i++){
			slotInUse[i]=-1;
		}
		runningCount = 0;
	}

	/**
	 * Nulls uiHandler before resetting so items still on the worker thread are dropped; resetFly
	 * may also make the container visible again.
	 */
	public void release() {
		if(uiHandler!=null){
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler=null;
		}
		resetFly();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Routes by field: a non-empty hearder_base gives a frame effect; otherwise flyBgNew gives a
	 * downloaded picture, flyBg a background pack, and neither a plain effect with avatar and
	 * title.
	 */
	public void onFlyMessage(JSONObject msg) {
		if (waitingQueue.size() > 200)
			return;
		final int userId=msg.optInt("uid");
		final String title=msg.optString("nickname");
		final String avatarUrl =msg.optString("avatar");
		final String text=msg.optString("text");
		//hearder_size、hearder_base为头像背景框信息
		String header_base = msg.optString("hearder_base");
		int header_frames = msg.optInt("hearder_size");
		if(!TextUtils.isEmpty(header_base)) {
			loadHeaderFrames(title, text, userId, header_base, header_frames);
		}else{
			//展示背景图信息
			final String flyBg=msg.optString("flyBg");
			final int type=msg.optInt("subtype");
			final String backImgUrl = msg.optString("flyBgNew");
			if(!TextUtils.isEmpty(backImgUrl)){
				// flyBgNew becomes a full URL through ResourceConfig.getConstant2 and is saved
				// with a .png suffix; only the local path and the text go on.
				String url = ResourceConfig.getConstant2(backImgUrl);
				new FileDownloader(url, ".png", new FileDownloader.DownloadCallback() {
					@Override
					public void onProgress(long current, long total) {

					}

					@Override
					public void onComplete(String path) {
						postSimpleFly(text,path);
					}
				}).start();
			}else if(!TextUtils.isEmpty(flyBg)){
				// The pack for a background is its URL with .png replaced by .zip, for example
				// a/b.png becomes a/b.zip; every .png in the string is replaced.
				String zipUrl=flyBg.replace(".png", ".zip");
				new FlyBgCache(zipUrl, new FlyBgCache.FlyBgCallback() {
					@Override
					public void onResult(JSONObject bgJson) {
						postFlyWithBackground(title,text,avatarUrl,userId,type,bgJson);
					}
				}).load();
			}else{
				postFlyWithBackground(title,text,avatarUrl,userId,type,null);
			}
		}
	}


	/**
	 * logic for reset screen
	 */
	public void resetFly() {
		// Does what clearViews does, then turns the screen back on when activity.canShow is false
		// and the activity is not exiting.
		waitingQueue.clear();
		if(uiHandler!=null)
			uiHandler.removeCallbacksAndMessages(null);
		for(int i=0;i<container.getChildCount();i++){
			View v=container.getChildAt(i);
			v.clearAnimation();
		}
		container.removeAllViews();
		for(int i=0;i<slotInUse.length;i++){
			slotInUse[i]=-1;
		}
		runningCount = 0;
		if(!activity.canShow && !activity.shouldExitActivity()){
			activity.canShow=true;
			container.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Runs only when the object is garbage collected and finalized.
		workThread.quit();
		workThread=null;
	}

	/**
	 * Runs on the main thread. SET_VISIBILITY reads activity.canShow without changing it; hiding
	 * clears all running and queued effects, and showing again does not restore them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFlyScreenEvent(FlyScreenEvent event) {
		switch (event.getAction()) {
			case SET_VISIBILITY:
				Utils.showToast(activity.canShow?"打开弹幕":"关闭弹幕");
				container.setVisibility(activity.canShow?View.VISIBLE:View.GONE);
				if(!activity.canShow){
					clearViews();
				}
				break;
			case RESET_FLY_SCREEN:
				resetFly();
				break;
			default:
				break;
		}
	}
}
