// Stand-in for the GL colour filter: keeps the filter items it was given and hands the texture on as it is.
package com.media.laifeng.effect.filter;

import com.media.laifeng.effect.item.PipelineItem;

import java.util.ArrayList;
import java.util.List;

public class ColorFilter {
	private final List<PipelineItem> items = new ArrayList<>();

	public void applyItems(List<PipelineItem> items) {
		this.items.clear();
		this.items.addAll(items);
	}

	public int process(int width, int height, int texture, boolean keepSequence) {
		return texture;
	}

	public void reset() {
		items.clear();
	}

	public void release() {
		items.clear();
	}
}
