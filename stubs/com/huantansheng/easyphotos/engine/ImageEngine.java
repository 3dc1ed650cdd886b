// Stand-in for EasyPhotos' ImageEngine (not served): the image loader handed to the album.
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}
