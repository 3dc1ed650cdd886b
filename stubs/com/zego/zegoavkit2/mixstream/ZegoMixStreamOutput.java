// Stand-in for Zego's ZegoMixStreamOutput: where a mix goes (a stream id, or a URL when isUrl).
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamOutput {
	public boolean isUrl;
	public String target;
}
