// Stand-in for the SVGA player's SVGAVideoEntity (not served): a parsed animation's size, frame rate, frame count and images.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.List;

public class SVGAVideoEntity {

	final int width;
	final int height;
	final int fps;
	final int frames;
	final List<Bitmap> images;

	SVGAVideoEntity(int width, int height, int fps, int frames, List<Bitmap> images) {
		this.width = width;
		this.height = height;
		this.fps = fps;
		this.frames = frames;
		this.images = images;
	}
}
