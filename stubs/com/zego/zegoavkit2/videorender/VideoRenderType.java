// Stand-in for Zego's VideoRenderType: whether frames go to an external renderer, and in what form.
package com.zego.zegoavkit2.videorender;

public enum VideoRenderType {
	VIDEO_RENDER_TYPE_NONE,
	VIDEO_RENDER_TYPE_RGB
}
