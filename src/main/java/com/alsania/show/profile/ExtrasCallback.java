/*
 * Callback that receives profile extras such as badges, group info and army info, each tagged by
 * an ExtraType.
 */
package com.alsania.show.profile;

public interface ExtrasCallback {
    enum ExtraType {
        ACHIEVE,
        CONTRIBUTION,
        PRETTY_NUMBER,
        GUARD,
        VEHICLE,
        CLOTH,
        TRUE_LOVE_GROUP,
        TRUE_LOVE_GROUP_MEMBER,
        VIP,
        CERTIFICATION,
        ARMY
    }

    void onExtraChanged(ExtraType extraType, Object extra);
}
