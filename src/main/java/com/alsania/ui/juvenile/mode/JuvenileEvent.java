/*
 * Immutable event object that carries one EventType, START_TIMER or FINISH_ACTIVITY.
 */
package com.alsania.ui.juvenile.mode;

/**
 * 青少年模式事件
 */
public class JuvenileEvent {

    public enum EventType {
        START_TIMER,
        FINISH_ACTIVITY
    }

    private final EventType eventType;

    public JuvenileEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
