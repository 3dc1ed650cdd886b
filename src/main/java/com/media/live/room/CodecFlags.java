/*
 * Process-wide flag, false until the live-room setup finds hardware support for codec ID 3.
 */
package com.media.live.room;

/**
 * 默认不开启
 */
public class CodecFlags {
    public static boolean hardwareCodecAvailable;
}
