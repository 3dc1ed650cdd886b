/*
 * Called by a danmu view after its scroll ends and it removed itself.
 */
package com.alsania.show.danmu;

public interface DanmuEndListener {
    void onFinish(DanmuView view);
}
