/*
 * Callback for user-info, cloth, follow and subscribe results, each tagged by a FollowEvent.
 */
package com.alsania.show.profile;

public interface FollowCallback {
    enum FollowEvent {
        USER_INFO,
        CLOTH,
        FOLLOW,
        SUBSCRIBE
    }

    void onFollowChanged(FollowEvent followEvent, Object target);
}
