// Stand-in for Zego's ZegoMixStreamResultEx: the result of a mix task's config.
package com.zego.zegoavkit2.mixstream;

public class ZegoMixStreamResultEx {
}
