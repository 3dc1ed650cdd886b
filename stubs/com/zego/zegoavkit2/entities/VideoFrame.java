// Stand-in for Zego's VideoFrame: one decoded video frame handed to an external renderer.
package com.zego.zegoavkit2.entities;

import java.nio.ByteBuffer;

public class VideoFrame {
	public ByteBuffer[] byteBuffers;
	public int[] strides;
	public int width;
}
