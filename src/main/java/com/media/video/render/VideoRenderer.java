/*
 * Buffers frames from the external video render callback so another thread can pull them.
 * startRender turns external rendering on for a channel, and enable opens the gate.
 * onVideoRenderCallback then queues frames, first repacking padded rows, while pollFrame takes the
 * oldest frame or repeats the last one. stopRender closes the gate, turns rendering off and
 * empties the queue.
 */
package com.media.video.render;

import android.annotation.TargetApi;
import android.os.Build;

import com.zego.zegoavkit2.entities.VideoFrame;
import com.zego.zegoavkit2.enums.VideoPixelFormat;
import com.zego.zegoavkit2.videorender.IZegoVideoRenderCallback;
import com.zego.zegoavkit2.videorender.ZegoExternalVideoRender;

import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class VideoRenderer implements IZegoVideoRenderCallback {
    private boolean enabled;
    private String channelName;
    private ArrayList<VideoFrame> frameQueue = new ArrayList<>();
    private VideoFrame currentFrame;

    /**
     * Returns null while disabled. When enabled and the queue is empty, it returns the previously
     * taken frame again (null after stopRender), so a consumer can redraw without a new frame.
     */
    public VideoFrame pollFrame() {
        if (enabled) {
            synchronized (frameQueue) {
                if (frameQueue.size() > 0) {
                    currentFrame = frameQueue.remove(0);
                }

                return this.currentFrame;
            }
        }

        return null;
    }

    public void startRender(String channelName) {
        this.channelName = channelName;
        ZegoExternalVideoRender.enableVideoRender(true, channelName);
    }

    public void enable() {
        enabled = true;
    }

    /**
     * Clears the queue while holding the queue lock.
     */
    public void stopRender() {
        enabled = false;
        ZegoExternalVideoRender.enableVideoRender(false, channelName);
        synchronized (frameQueue) {
            frameQueue.clear();
            currentFrame = null;
        }
    }


    @Override
    public void setFlipMode(String s, int i) {

    }

    @Override
    public void setRotation(String s, int i) {

    }

    @Override
    public void onVideoRenderCallback(VideoFrame videoFrame, VideoPixelFormat videoPixelFormat, String streamId) {
        if (enabled) {
            synchronized (frameQueue) {
                // enabled is checked again under the lock, so a frame arriving while stopRender
                // runs is not added after the clear. The size test lets the queue reach six frames
                // before later ones are dropped.
                if (enabled && frameQueue.size() <= 5) {
                    // 行跨度带填充时，去掉每行末尾的填充字节
                    if (videoFrame != null && videoFrame.strides[0] != 0 && (videoFrame.strides[0] != videoFrame.width * 4)) {
                        try {
                            ByteBuffer buffer = videoFrame.byteBuffers[0];
                            if (buffer != null) {
                                byte[] bufferArray = new byte[buffer.remaining()];

                                buffer.get(bufferArray, 0, bufferArray.length);

                                // Example: width 100 gives rowLen 400 at four bytes per pixel.
                                // With stride 416 and a 41,600-byte buffer, h is 100, and each row
                                // copies 400 of its 416 bytes into a 40,000-byte buffer.
                                int h = bufferArray.length / videoFrame.strides[0];
                                int rowLen = videoFrame.width * 4;


                                byte[] newArray = new byte[rowLen * h];

                                for (int i = 0; i < h; i++) {
                                    System.arraycopy(bufferArray, videoFrame.strides[0] * i, newArray, rowLen * i, rowLen);
                                }

                                ByteBuffer newBuffer = ByteBuffer.wrap(newArray);
                                videoFrame.byteBuffers[0] = newBuffer;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    frameQueue.add(videoFrame);
                }

            }
        }
    }


}
