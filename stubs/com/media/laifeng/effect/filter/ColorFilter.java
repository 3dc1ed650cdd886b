// Stand-in for the GL colour filter: hands the texture on as it is, whatever filter items it is given.
package com.media.laifeng.effect.filter;

import com.media.laifeng.effect.item.PipelineItem;

import java.util.List;

public class ColorFilter {

	public void applyItems(List<PipelineItem> items) {
	}

	public int process(int width, int height, int texture, boolean keepSequence) {
		return texture;
	}

	public void reset() {
	}

	public void release() {
	}
}
