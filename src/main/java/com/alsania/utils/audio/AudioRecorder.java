/*
 * Records microphone audio to a timestamped file and plays back the last recording, reporting
 * elapsed seconds and input level through timers. startRecord() configures a reused MediaRecorder
 * for AMR-NB or AAC and starts it. It then schedules an amplitude task every 100 ms and a progress
 * task every second. play() picks the recorded file when one exists and drives the same progress
 * timer. stop() is the common teardown: it cancels both timers and their tasks, finalizes the
 * recorder and reports the file path, then releases the player. outputFile survives stop(), so
 * deleteRecording() and play() keep working on the last take.
 */
package com.alsania.utils.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;

import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder implements MediaPlayer.OnCompletionListener {

    /**
     * Left at the default 0; the other two codes are what startRecord() passes to
     * PlayStateListener.onError.
     */
    public static int ERROR_NONE;
    public static int ERROR_ILLEGAL_STATE = 1;
    public static int ERROR_IO = 2;

    public interface PlayStateListener {
        void onProgress(int seconds);

        void onError(int errorCode, String recordFile);
    }

    public interface OnAudioSavedListener {
        void onSaved(String path);
    }

    public interface AmplitudeListener {
        void onAmplitude(float amplitude);
    }

    public interface CompletionListener {
        void onCompletion();
    }

    private Context context;
    private String savePath;

    private int sampleRate = 8000;
    private int bitRate = 16000;

    private CompletionListener completeListener;
    private MediaRecorder recorder;
    private File outputFile;
    private File cachedFile;

    private MediaPlayer player;

    private Timer progressTimer;
    private TimerTask recordTask;
    private Timer amplitudeTimer;
    private TimerTask amplitudeTask;

    private float amplitude;

    private boolean useAmr;
    private boolean completed = false;

    /**
     * Must match the format branch in startRecord(): the .amr suffix goes with AMR_NB output and
     * .aac with the MPEG_4/AAC output.
     */
    private String getFileExtension() {
        return (useAmr || Build.VERSION.SDK_INT < 10) ? ".amr" : ".aac";
    }

    public AudioRecorder(Context context) {
        this.context = context;

        //创建录音保存目录
        File file = new File(Utils.rootDir);
        if (!file.exists())
            file.mkdirs();
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Loads the URI into the shared player synchronously and returns its length in whole seconds,
     * truncated: a 4,700 ms clip yields 4. Any caught exception also yields 0, so 0 means either
     * an empty clip or a failure. The player is left prepared with this source.
     */
    public int getDuration(Context context, Uri uri) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            }
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            return player.getDuration() / 1000;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void play(final PlayStateListener listener)
            throws IllegalArgumentException, IllegalStateException, IOException {
        play(listener, null);
    }

    public void startRecord(final PlayStateListener listener,
                            final int recordTime,
                            final AmplitudeListener amplitudeListener) {
        // recordTime reaches the five-argument overload as its samplingRate argument, which
        // startRecord() hands to setMaxDuration, and the file goes to the default media directory.
        startRecord(listener, null, recordTime, amplitudeListener, false);
    }

    public void startRecord(final PlayStateListener listener,
                            final int recordTime,
                            final AmplitudeListener amplitudeListener,
                            boolean useAmr) {
        startRecord(listener, null, recordTime, amplitudeListener, useAmr);

    }

    public void play(final PlayStateListener listener, String filePath)
            throws FileNotFoundException, IllegalArgumentException, IllegalStateException,
            IOException {
        // Source order: the last recording if one exists (missing on disk throws), else
        // cachedFile, else the caller's filePath; only when all three are absent does it throw
        // FileNotFoundException.
        String sourcePath = outputFile != null ? outputFile.getAbsolutePath() : null;
        if (sourcePath != null) {
            File file = new File(sourcePath);
            if (!file.exists())
                throw new FileNotFoundException();
            filePath = sourcePath;
        } else {
            if (cachedFile != null && cachedFile.exists()
                    && cachedFile.getAbsolutePath() != null) {
                filePath = cachedFile.getAbsolutePath();
            } else {
                if (filePath == null) {
                    throw new FileNotFoundException();
                }
            }
        }
        if (player == null) {
            player = new MediaPlayer();
        }
        completed = false;
        player.setOnCompletionListener(this);
        // An already playing player is left alone, so a second call neither restarts the clip nor
        // creates a new progress task.
        if (!player.isPlaying()) {
            player.reset();
            player.setDataSource(filePath);
            player.prepare();
            player.start();
            recordTask = new TimerTask() {

                int position = 0;

                @Override
                public void run() {
                    listener.onProgress(position++);
                }

            };
            // The task is only scheduled when no progress timer exists; stop() clears the timer,
            // so each new session after a stop gets fresh ticks, the first reporting 0 one second
            // in.
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTimer.schedule(recordTask, 1000, 1000);
            }
        }
    }

    public void startRecord(final PlayStateListener listener,
                            String filePath,
                            int samplingRate,
                            final AmplitudeListener amplitudeListener,
                            boolean useAmr) {

        this.useAmr = useAmr;
        this.savePath = filePath;
        // With no path given, recordings go to the media folder under Utils.rootDir, which the
        // constructor also creates.
        if (savePath == null) {
            savePath = Utils.rootDir + "/media";
        }
        recordTask = new TimerTask() {

            int position = 0;

            @Override
            public void run() {
                listener.onProgress(position++);
            }
        };
        //首先检查存储录音的路径
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        if (recorder == null) {
            recorder = new MediaRecorder();
        }

        // reset() returns a reused recorder to its initial state so the source, format and encoder
        // can be set again; MediaRecorder needs them in this order before prepare().
        recorder.reset();
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        if (useAmr || Build.VERSION.SDK_INT < 10) {
            //amr
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            sampleRate = 8000;
        } else {
            //aac
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            bitRate = 16;
            sampleRate = 16000;
        }
        recorder.setAudioSamplingRate(sampleRate);
        recorder.setAudioEncodingBitRate(16);
        recorder.setAudioChannels(1);
        // The samplingRate argument is used as the maximum duration; MediaRecorder stops writing
        // once that many milliseconds are reached.
        recorder.setMaxDuration(samplingRate);

        // Named by the current time in milliseconds plus the extension, so consecutive takes
        // normally get distinct files in savePath.
        outputFile = new File(savePath, System.currentTimeMillis() + getFileExtension());
        //如果录音文件已经存在，就先删除。
        if (outputFile.exists()) {
            outputFile.delete();
        }
        //设置录音文件的输出路径
        recorder.setOutputFile(outputFile.getAbsolutePath());
        try {
            recorder.prepare();
            //开始录音
            recorder.start();
        } catch (IllegalStateException e) {
            // On failure the recorder is released and nulled so the next startRecord() builds a
            // new one; the listener gets the directory path, not the file, and no timers are
            // started.
            recorder.reset();
            recorder.release();
            recorder = null;
            e.printStackTrace();
            listener.onError(ERROR_ILLEGAL_STATE, savePath);
            return;
        } catch (IOException e) {
            recorder.reset();
            recorder.release();
            recorder = null;
            e.printStackTrace();
            listener.onError(ERROR_IO, savePath);
            return;
        }
        amplitudeTask = new TimerTask() {
            @Override
            public void run() {
                // getMaxAmplitude() reports the peak since the last call as 0 to 32767, so this
                // scales it to roughly 0 to 10: a peak of 16384 gives 5.0.
                amplitude = recorder.getMaxAmplitude() / 32768.0f * 10;
                amplitudeListener.onAmplitude(amplitude);
            }
        };
        if (amplitudeTimer == null) {
            amplitudeTimer = new Timer();
        }
        // First sample after 70 ms, then every 100 ms, run on the Timer's background thread rather
        // than the UI thread.
        amplitudeTimer.schedule(amplitudeTask, 70, 100);
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(recordTask, 1000, 1000);
        }
    }

    public void setCompletionListener(CompletionListener listener) {
        completeListener = listener;
    }

    public void stop(OnAudioSavedListener listener) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (amplitudeTimer != null) {
            amplitudeTimer.cancel();
            amplitudeTimer = null;
        }
        if (amplitudeTask != null) {
            amplitudeTask.cancel();
            amplitudeTask = null;
        }
        if (recordTask != null) {
            recordTask.cancel();
            recordTask = null;
        }
        if (recorder != null) {
            try {
                // MediaRecorder.stop() throws when no valid audio was captured, such as right
                // after start; the exception is swallowed so release and the saved callback still
                // run.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
            if (outputFile.getAbsolutePath() != null && listener != null) {
                listener.onSaved(outputFile.getAbsolutePath());
            }
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public int getDuration() {
        int duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    public boolean isPlaying() {
        boolean play = false;
        if (player != null) {
            play = player.isPlaying();
        }
        return play;
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void deleteRecording() {
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Ends a take that is not kept: stops the recorder and deletes its file, without reporting a path.
     */
    public void cancel() {
        // stop(null) leaves outputFile set, which is what lets deleteRecording() find the file
        // afterwards.
        stop(null);
        deleteRecording();
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Set only when the player finishes; play() clears it again, so isCompleted() reflects the
        // latest playback.
        completed = true;
        if (completeListener != null) {
            completeListener.onCompletion();
        }

    }
}
