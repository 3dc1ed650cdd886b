/*
 * Runs the room's song-request popup through three server tasks that share one main-thread handler
 * and onReply. requestPointSongs fetches up to 50 songs, and on success showSongs builds a panel
 * with them, replaces any open popup and then asks for the room's requested songs. onReply appends
 * that second list under the first while the popup is still showing. A song button's tag holds its
 * id, which pointSong sends with the signed-in user's id and nickname; success closes the popup
 * and toasts the server's message. release closes the popup and drops queued replies.
 */
package com.alsania.ui.gift;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsania.adapter.CheckSongListAdapter;
import com.alsania.adapter.ClickSongListAdapter;
import com.alsania.domain.PointSong;
import com.alsania.domain.Song;
import com.alsania.domain.UserInfo;
import com.alsania.mvvm.gift.RoomHost;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.PopupDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Song requests in a live room: asks for the anchor's song list (30000) and shows it, with the
 * songs asked for in the room and the anchor's answer to each (30001) under it; a tap on a song's
 * button asks the anchor to sing it (30002).
 */
public class ClickSongController {

    private static final int TASK_SONG_LIST = 30000;
    private static final int TASK_POINTED_SONGS = 30001;
    private static final int TASK_POINT_SONG = 30002;

    private final RoomHost host;
    private PopupDialog popup;
    /**
     * The popup's content. The requested-songs list is added to the panel made by the latest
     * showSongs.
     */
    private LinearLayout panel;
    /**
     * Bound to the main looper, so onReply can touch views whatever thread posts the reply.
     */
    private Handler replyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onReply(msg.what, (HashMap<Object, Object>) msg.obj);
        }
    };

    public ClickSongController(RoomHost host) {
        this.host = host;
    }

    public void requestPointSongs() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", host.getActivity().getRoomId());
        // Always the first 50 songs from index 0; there is no paging.
        params.put("startindex", 0);
        params.put("recordnum", 50);
        host.getActivity().addTask(new ServiceRequest(TASK_SONG_LIST, params), host.getContext(), replyHandler);
    }

    private void pointSong(int songId) {
        UserInfo me = PreferenceUtils.loadUser(host.getContext());
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", host.getActivity().getRoomId());
        params.put("uid", me.getUserId());
        params.put("nickname", me.getNickname());
        params.put("songId", songId);
        host.getActivity().addTask(new ServiceRequest(TASK_POINT_SONG, params), host.getContext(), replyHandler);
    }

    private void onReply(int task, HashMap<Object, Object> result) {
        // Replies that arrive after the room has closed are dropped.
        if (result == null || host.getActivity() == null || host.getActivity().isFinishing()) {
            return;
        }
        Object status = result.get(NetConfig.StatusCodeKey);
        String message = (String) result.get(NetConfig.MessageKey);
        // A missing or non-integer status counts as failure, so any task then only toasts the
        // server's message.
        if (!(status instanceof Integer) || (Integer) status != 0) {
            Utils.showToast(host.getContext(), message);
            return;
        }
        if (task == TASK_SONG_LIST) {
            showSongs(result);
        } else if (task == TASK_POINTED_SONGS && popup != null && popup.isShowing()) {
            CheckSongListAdapter adapter = new CheckSongListAdapter(host.getContext());
            adapter.setSongs(PointSong.parseList(new JSONObject(result)));
            ListView list = new ListView(host.getActivity());
            list.setAdapter(adapter);
            panel.addView(list);
        } else if (task == TASK_POINT_SONG) {
            hidePopup();
            Utils.showToast(host.getContext(), message);
        }
    }

    private void showSongs(HashMap<Object, Object> result) {
        ClickSongListAdapter adapter = new ClickSongListAdapter(0, host.getHost(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter must set each button's tag to an Integer song id for this cast.
                pointSong((Integer) v.getTag());
            }
        }, host.getContext());
        adapter.setSongs(Song.parseList(new JSONObject(result)));
        ListView list = new ListView(host.getActivity());
        list.setAdapter(adapter);
        panel = new LinearLayout(host.getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.addView(list);
        // Closes any older popup first so two never stack; popup then refers to the new one.
        hidePopup();
        popup = new PopupDialog();
        popup.showDialogAt(host.getActivity(), panel, 1f, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        // Asked for only after the popup shows, so its reply finds the popup showing and adds the
        // second list.
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", host.getActivity().getRoomId());
        params.put("startindex", 0);
        params.put("recordnum", 50);
        host.getActivity().addTask(new ServiceRequest(TASK_POINTED_SONGS, params), host.getContext(), replyHandler);
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void release() {
        hidePopup();
        // Queued replies are removed so none can rebuild the popup after release.
        replyHandler.removeCallbacksAndMessages(null);
    }
}
