/*
 * Queues (resource name, HTML text, link) triples and plays them one at a time. playNext loads the
 * effect frames through GlobalMsgResources, then shows a GlobalMessageView in the layout. The
 * view's onHidden callback calls playNext again, and a load error skips to the next message.
 * playing stays true from one message to the next and becomes false when the queue runs dry or the
 * manager has been released.
 */
package com.alsania.ui.room;

import android.graphics.Bitmap;
import android.text.Html;
import android.widget.RelativeLayout;

import com.alsania.show.utils.GlobalMsgResources;
import com.alsania.show.view.GlobalMessageView;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Plays the room's full-width global messages one at a time: each waits for its effect frames
 * (resource name), then runs as a marquee in the layout; a tap follows its link.
 */
public class GlobalMsgEffectManager implements GlobalMessageView.OnGlobalMessageHiddenListener {
    private AudioShowActivity activity;
    private RelativeLayout layout;
    private LinkedList<String[]> pending = new LinkedList<>();
    private boolean playing;
    private GlobalMsgResources loader;

    public GlobalMsgEffectManager(AudioShowActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void show(String resName, String text, String url) {
        pending.add(new String[]{resName, text, url});
        if (!playing) {
            playNext();
        }
    }

    private void playNext() {
        final String[] message = pending.poll();
        // A released manager, with a null activity, ends the chain.
        if (message == null || activity == null) {
            playing = false;
            return;
        }
        playing = true;
        loader = new GlobalMsgResources(message[0], new GlobalMsgResources.ResLoadListener() {
            @Override
            public void onLoaded(ArrayList<Bitmap> bgBitmaps, ArrayList<Bitmap> headBitmaps) {
                // release may have run while the frames loaded, and the message is then dropped.
                if (activity == null) {
                    return;
                }
                GlobalMessageView view = new GlobalMessageView(activity);
                view.bind(layout, GlobalMsgEffectManager.this);
                view.show(bgBitmaps, headBitmaps, Html.fromHtml(message[1]), message[2]);
            }

            @Override
            public void onError() {
                // A failed load skips its message and moves on, so one bad resource does not stall
                // the queue.
                playNext();
            }
        });
        loader.load();
    }

    @Override
    public void onHidden(GlobalMessageView view) {
        playNext();
    }

    public void clear() {
        pending.clear();
        layout.removeAllViews();
        // With playing false, the next show call starts playing at once.
        playing = false;
    }

    public void release() {
        clear();
        // A null activity makes later playNext calls and finished loads stop without showing
        // anything.
        activity = null;
    }
}
