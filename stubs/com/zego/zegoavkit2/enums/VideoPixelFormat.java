// Stand-in for Zego's VideoPixelFormat: the pixel format of a rendered frame (no frames are made here).
package com.zego.zegoavkit2.enums;

public enum VideoPixelFormat {
}
