/*
 * Queues (text, link) pairs and shows them in the layout one at a time. postMessage starts the
 * cycle when it is idle, and each shown message schedules the next through the layout after
 * SHOW_MILLIS. The showing flag marks a running cycle and drops back to false when the queue is
 * found empty, so the next post restarts it.
 */
package com.alsania.ui.room;

import android.text.Html;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DeepLinkIntents;

import java.util.LinkedList;

/**
 * The small global message line: one message shows at a time for a few seconds, then the next;
 * a tap opens the message's link.
 */
public class GlobalMsgEffect {
    private static final long SHOW_MILLIS = 5000;

    private AudioShowActivity activity;
    private LinearLayout layout;
    private LinkedList<String[]> pending = new LinkedList<>();
    private boolean showing;
    private Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public GlobalMsgEffect(AudioShowActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void postMessage(String msg, String uri) {
        pending.add(new String[]{msg, uri});
        if (!showing) {
            showNext();
        }
    }

    private void showNext() {
        layout.removeAllViews();
        // An empty queue ends the cycle, leaving the layout cleared.
        final String[] message = pending.poll();
        if (message == null) {
            showing = false;
            return;
        }
        showing = true;
        TextView text = new TextView(activity);
        text.setSingleLine(true);
        // Text is read as HTML and kept to one line.
        text.setText(Html.fromHtml(message[0]));
        // With no link, the line gets no tap handler.
        if (!TextUtils.isEmpty(message[1])) {
            text.setOnClickListener(v -> DeepLinkIntents.openScheme(activity, message[1]));
        }
        layout.addView(text);
        // Five seconds each: three queued messages take 15 s to pass, then one more run finds the
        // queue empty and clears the layout.
        layout.postDelayed(next, SHOW_MILLIS);
    }

    public void clear() {
        pending.clear();
        // Cancelling the scheduled runnable stops the cycle; otherwise a queued showNext would
        // still run after clear.
        layout.removeCallbacks(next);
        layout.removeAllViews();
        showing = false;
    }
}
