/*
 * Plays SVGA animations from local files on EventBus requests and reports the end of each request
 * to the hosting AudioShowActivity. Event code 0 carries a JSON play request, and code 1 carries a
 * template to stop, where 0 stops every child. Children are SVGAImageViews tagged with their
 * playIndex and template and kept in ascending playIndex order. A missing file, a parse error, a
 * finished play and a skipped duplicate all go through onSvgaFinished, which removes the view and
 * passes the request's JSON text back. The view listens for events only while attached to a
 * window.
 */
package com.alsania.show.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.event.IndexArgsEvent;
import com.alsania.ui.show.AudioShowActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RoomSvgaView extends FrameLayout {
    private AudioShowActivity activity;

    private class PlayTag {
        int index;
        int template;

        public PlayTag(int index, int template) {
            this.index = index;
            this.template = template;
        }
    }

    public RoomSvgaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must be inflated with an AudioShowActivity as its context, or this cast throws.
        this.activity = (AudioShowActivity) context;
    }

    private void removeSvgaViews(int template) {
        // Walks from the last child down, so the positions still to visit stay valid if a child
        // leaves during the loop.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            Object tag = getChildAt(i).getTag();
            // Template 0 matches every child; any other value matches only children whose PlayTag
            // carries it.
            if (template == 0 || (tag != null && tag instanceof PlayTag && template == ((PlayTag) tag).template)) {
                ImageLoadHelper.stopSvga((SVGAImageView) getChildAt(i));
            }
        }
    }

    private void addSvgaView(int index, String url, int playIndex, int template, final String message) throws MalformedURLException {
        final SVGAImageView svgaView = new SVGAImageView(activity);
        svgaView.setTag(new PlayTag(playIndex, template));
        // The view is inserted before the file is opened, so its slot in playIndex order is taken
        // at once.
        addView(svgaView, index);
        FileInputStream inputStream;
        try {
            // url is read as a local file path. A missing file removes the new view and reports
            // the request finished right away.
            inputStream = new FileInputStream(url);
        } catch (FileNotFoundException e) {
            onSvgaFinished(message, svgaView);
            return;
        }
        final SVGAParser parser = new SVGAParser(activity);
        parser.parse(inputStream, url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGADrawable drawable = new SVGADrawable(videoItem);
                svgaView.setImageDrawable(drawable);
                // One loop only, so onFinished fires once and the view is removed after a single
                // play.
                svgaView.setLoops(1);
                svgaView.startAnimation();
                svgaView.setCallback(new SVGACallback() {
                    @Override
                    public void onFinished() {
                        onSvgaFinished(message, svgaView);
                    }

                    @Override
                    public void onStep(int i, double v) {

                    }

                    @Override
                    public void onRepeat() {

                    }
                });
            }

            @Override
            public void onError() {
                // A parse failure removes the view and reports the message the same way as a
                // normal end.
                onSvgaFinished(message, svgaView);
            }
        }, true);
    }

    private void onSvgaFinished(final String message, View svgaView) {
        if (svgaView != null) {
            removeView(svgaView);
        }
        if (!activity.shouldExitActivity()) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because the activity may start exiting
                    // before the GL thread runs it.
                    if (!activity.shouldExitActivity()) {
                        activity.playPlatFormAnimationFinish(message);
                    }
                }
            });
        }
    }

    private void handlePlayMessage(JSONObject json) throws MalformedURLException {
        // optInt gives 0 and optString gives "" when a key is missing, so a request without "svga"
        // is reported finished at once.
        int playIndex = json.optInt("playIndex");
        int template = json.optInt("playTemplate");
        String url = json.optString("svga");
        if (TextUtils.isEmpty(url)) {
            onSvgaFinished(json.toString(), null);
            return;
        }
        // children stay ordered by playIndex; an already playing index is skipped
        int index;
        // Each child added by addSvgaView carries a PlayTag. Example: with children at playIndex
        // 1, 3 and 5, a request for 4 stops at position 2 and goes before 5. A request for 3 is
        // reported finished without playing, and a request for 7 runs past the end and is
        // appended.
        for (index = 0; index < getChildCount(); index++) {
            PlayTag tag = (PlayTag) getChildAt(index).getTag();
            if (playIndex == tag.index) {
                onSvgaFinished(json.toString(), null);
                return;
            }
            if (playIndex < tag.index) {
                break;
            }
        }
        addSvgaView(index, url, playIndex, template, json.toString());
    }

    public void clearAll() {
        removeSvgaViews(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // Unregisters first so no new request arrives, then stops every animation as the view
        // leaves the window.
        clearAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventBusMsg(IndexArgsEvent event) throws MalformedURLException {
        // args[0] must be a JSONObject for code 0 and an Integer template for code 1; other codes
        // are ignored.
        switch (event.code){
            case 0:
                handlePlayMessage((JSONObject) event.args[0]);
                break;
            case 1:
                removeSvgaViews((Integer) event.args[0]);
                break;
        }
    }
}
