// Stand-in for Zego's IZegoLogHookCallback: where the SDK's log would go (the app gives none).
package com.zego.zegoliveroom.callback;

public interface IZegoLogHookCallback {
}
