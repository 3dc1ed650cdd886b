// Stand-in for the SVGA player's SVGACallback (not served): told of each frame, each repeat and the end of play.
package com.opensource.svgaplayer;

public interface SVGACallback {

	void onFinished();

	void onStep(int frame, double percentage);

	void onRepeat();
}
