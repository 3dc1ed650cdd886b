/*
 * Shows a bottom sheet that tracks one game's resource download and lets the user cancel it.
 * showDownloadDialog checks the downloader's state for a game code, starts the download if needed
 * and builds the dialog only when none is showing. updateProgress takes progress reports keyed by
 * the game code as text and resizes the bar in that dialog. The shared progress field lets the
 * button's handler tell a running download, which it cancels, from a finished one, which it only
 * closes.
 */
package com.alsania.show.utils;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.show.bean.box.BoxItemBean;
import com.alsania.show.utils.download.GameResourceDownloader;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogWrapper;

public class AnchorGameDownloadDialog {
    private final AudioShowActivity activity;
    private TextView progressText;
    private TextView progressBar;
    private TextView cancelButton;
    /**
     * Reused across calls for the same game code and replaced only when the code changes, so the
     * bean handed to the downloader keeps its state for that game.
     */
    private BoxItemBean gameItem = new BoxItemBean();
    private DialogWrapper dialog;
    /**
     * Last percentage written to the dialog; reset to 0 when a new dialog is built.
     */
    private int progress;

    public AnchorGameDownloadDialog(AudioShowActivity activity) {
        this.activity = activity;
    }

    /**
     * 取消下载
     *
     * @param gameId 游戏ID
     * @param v      View
     */
    private void onCancelClicked(int gameId, View v) {
        dialog.dismiss();
        // At 100 the button has become the finish button, so it only closes the dialog and leaves
        // the downloaded resource alone.
        if (progress != 100) {
            GameResourceDownloader.getInstance().cancelDownload(gameId);
        }
    }

    /**
     * 根据下载进度回调，更新下载对话框进度
     *
     * @param key      游戏key
     * @param pro      下载进度百分比
     * @param forceNem 即使到达100%也要设置到UI
     */
    @SuppressLint("SetTextI18n")
    public void updateProgress(String key, int pro, boolean forceNem) {
        // Keys are compared with the code as text, e.g. gameCode 7 matches key "7"; reports for
        // other games, or with no dialog showing, are ignored.
        if (key.equals(gameItem.gameCode + "")) {
            if (dialog != null && dialog.isShowing()) {
                // A 100 without forceNem is dropped, so the bar and the cancel button stay as they
                // were until a forced report arrives.
                if (!forceNem && pro == 100) {
                    return;
                }
                progress = pro;
                progressText.setText(pro + "%");
                // The width is 215dp scaled by the percentage in integer pixels, floored at 10dp
                // so the bar stays visible at 0; e.g. if 215dp is 645px, 50 gives 645*50/100 =
                // 322px.
                progressBar.getLayoutParams().width = Math.max(DensityUtils.dp2px(10.f), DensityUtils.dp2px(215.f) * pro / 100);
                if (pro == 100) {
                    cancelButton.setTextColor(activity.getResources().getColor(R.color.WhiteColor));
                    cancelButton.setBackground(activity.getResources().getDrawable(R.drawable.download_anchor_game_button_bg));
                    cancelButton.setText("完成");
                }
            }
        }
    }

    /**
     * 显示下载游戏资源对话框
     *
     * @param gameCode 游戏ID
     * @param gameName 游戏名称
     * @return 返回true表示已经下载完成
     */
    @SuppressLint("InflateParams")
    public boolean showDownloadDialog(int gameCode, String gameName) {
        if (gameItem.gameCode != gameCode) {
            gameItem = new BoxItemBean();
        }
        gameItem.gameCode = gameCode;
        // A download already running returns without opening a dialog.
        if (GameResourceDownloader.getInstance().isDownloading(gameItem.gameCode + "")) {
            gameItem.downloadState = 1;
            return false;
        }
        if (GameResourceDownloader.getInstance().isDownloaded(gameItem.gameCode + "")) {
            gameItem.downloadState = 2;
            // A finished download skips the dialog, hands control back to the activity and is the
            // only case that returns true.
            activity.runOnLayoutReady();
            return true;
        }
        gameItem.downloadState = 1;
        // The download is started before the dialog exists, so early progress reports find no
        // showing dialog and are ignored.
        GameResourceDownloader.getInstance().download(gameItem, activity.getRoomId(), true, true);
        // An open dialog keeps its views and keeps receiving progress for this game.
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        // Starting at 0 makes the button cancel the download until a 100 report arrives.
        progress = 0;
        dialog = new DialogWrapper();
        View view = LayoutInflater.from(activity).inflate(R.layout.download_anchor_game, null, false);
        progressText = view.findViewById(R.id.tv_progress);
        progressBar = view.findViewById(R.id.tv_progress_bar);
        TextView title = view.findViewById(R.id.tv_title);
        cancelButton = view.findViewById(R.id.tv_cancel);
        cancelButton.setText("取消");
        title.setText(gameName);
        // The game code is captured here, so the button always acts on the game this dialog was
        // built for.
        cancelButton.setOnClickListener(e -> onCancelClicked(gameCode, e));
        // The dialog can only be closed through the button, which keeps the cancel logic in one
        // place.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.showDialogWithStyle(activity, view, 0, Gravity.BOTTOM, -1, DensityUtils.dp2px(335.f), 0, R.style.dialog_transparent);
        return false;
    }
}
