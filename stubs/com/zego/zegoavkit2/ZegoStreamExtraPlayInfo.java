// Stand-in for Zego's ZegoStreamExtraPlayInfo: extra sources (RTMP URLs) a stream may be played from.
package com.zego.zegoavkit2;

public class ZegoStreamExtraPlayInfo {
	public String[] rtmpUrls;
}
