// Stand-in for Zego's ZegoExternalAudioDevice: keeps which audio source and channel publishing takes (no audio here).
package com.zego.zegoavkit2.audiodevice;

public class ZegoExternalAudioDevice {

	private static int audioSource;
	private static int channel;

	public static synchronized void setAudioSource(int source, int publishChannel) {
		audioSource = source;
		channel = publishChannel;
	}
}
