// Stand-in for the Glide image engine handed to EasyPhotos (not served): one shared instance.
package com.huantansheng.easyphotos;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class GlideEngine implements ImageEngine {

	private static final GlideEngine INSTANCE = new GlideEngine();

	public static GlideEngine getInstance() {
		return INSTANCE;
	}
}
