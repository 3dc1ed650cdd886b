/*
 * Plays one audio URI at a time through a single shared instance: play() discards any previous
 * MediaPlayer, builds a new one with this object as its prepared, completion and error listener,
 * and prepares it asynchronously. Preparation finishing does not start sound here; resume() is the
 * one method in the class that calls start(), and pause(), stop() and the queries all tolerate a
 * null player.
 */
package com.alsania.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.alsania.utils.AppLog;

public class AudioPlayer implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnPreparedListener {


	public static interface AudioPlayListener{
		public void onPrepared();
		public void onError(Exception e);
		public void onComplete();
	}
	
	private boolean paused;
	private static AudioPlayer instance = null;
	private MediaPlayer mediaPlayer;
	private AudioPlayListener callback;
	
	private AudioPlayer() {
	}
	
	/**
	 * Lazily created under the class lock so concurrent first calls share one instance; the
	 * listener set on it is likewise shared by all callers.
	 */
	public static synchronized AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}
	
	public void setPlayListener(AudioPlayListener call){
		callback=call;
	}

	public void play(String track, Context context) {
		// Releasing the previous player first means a second play() call cancels the first track
		// rather than playing two at once.
		if(mediaPlayer!=null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer=null;
		}
		mediaPlayer = new MediaPlayer();
		Uri uri=Uri.parse(track);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		try {
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			AppLog.logInfo("myplay", "error catche");
			// setPlayListener must be called before play(): unlike the other handlers, this call has
			// no null check.
			this.callback.onError(e);
		}
	}

	public int getCurrentPosition(){
		if(mediaPlayer!=null){
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public boolean isPlaying(){
		if(mediaPlayer!=null){
			return mediaPlayer.isPlaying();
		}
		return false;
	}
	
	public void pause(){
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			paused=true;
		}
	}

	public void resume(){
		if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
			mediaPlayer.start();
			paused=false;
		}
	}

	public void stop(){
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer=null;
			paused=false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		paused=false;
		if(mediaPlayer!=null){
			// reset() returns the player to the idle state, so after completion isPlaying() is
			// false and a fresh play() is needed to hear the track again.
			mediaPlayer.reset();
		}
		if(callback!=null){
			callback.onComplete();
		}
	}

	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		paused=false;
		AppLog.logInfo("myplay", "error");
		// Returning false makes MediaPlayer also call onCompletion, so playback errors reach the
		// callback as onComplete, not onError(Exception).
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		paused=false;
		if(callback!=null){
			callback.onPrepared();
		}
	}
}
