/*
 * Carries one FlyScreenAction that says whether to set visibility, add a fly screen or reset the
 * fly screens.
 */
package com.alsania.domain.event;

public class FlyScreenEvent {
    private FlyScreenAction action;

    public FlyScreenEvent(FlyScreenAction action){
        this.action = action;
    }

    public FlyScreenAction getAction() {
        return action;
    }

    public enum FlyScreenAction{
        SET_VISIBILITY,
        ADD_FLY_SCREEN,
        RESET_FLY_SCREEN
    }
}
