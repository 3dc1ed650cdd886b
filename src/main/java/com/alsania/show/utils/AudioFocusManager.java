/*
 * Pauses and resumes a shared PlayerManager as system audio focus changes, through one lazily
 * created instance. getInstance builds that instance under a class lock, and the inner listener
 * acts on focus gain, permanent loss and transient loss, while setUserPaused records a user pause
 * so that regaining focus leaves such playback stopped.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.media.AudioManager;

import com.media.live.PlayerManager;
import com.alsania.ui.ShowSelfApp;

/**
 * 音频焦点管理
 */
public class AudioFocusManager {
    private AudioManager audioManager;
    private FocusChangeListener focusListener;
    private int focusState;
    private PlayerManager player;
    private boolean canResume = true;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AudioFocusManager instance=null;
    private boolean userPaused=false;
    public AudioFocusManager(PlayerManager player) {
        audioManager= (AudioManager) ShowSelfApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        focusListener =new FocusChangeListener();
        this.player=player;
    }

    /**
     * Only the player of the first call is kept; later calls return that instance and ignore their
     * argument.
     */
    public static AudioFocusManager getInstance(PlayerManager player){
        if(instance==null){
            synchronized (AudioFocusManager.class){
                if(instance==null){
                    instance=new AudioFocusManager(player);
                }
            }
        }
        return instance;
    }

    class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener{
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are acted on only when a player exists and focusState equals 1.
            if(player !=null&& focusState ==1){
                if(focusChange==AudioManager.AUDIOFOCUS_GAIN){
                    if(!userPaused)
                        player.resume();
                }else if(focusChange==AudioManager.AUDIOFOCUS_LOSS){
                    player.pause();
                    // Permanent loss also gives up the focus request; transient loss only pauses.
                    audioManager.abandonAudioFocus(this);
                    canResume=true;
                }else if(focusChange==AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
                    player.pause();
                }
            }
        }
    }

    public void setUserPaused(boolean userPaused){
        this.userPaused=userPaused;
    }
}
