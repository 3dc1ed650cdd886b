/*
 * Fills one TrackEvent per builder and stamps it with the current time in milliseconds at create.
 * Each with-method changes that same event and returns the builder for chaining.
 */
package com.alsania.analytics;

public class TrackEventBuilder {
    private TrackEvent event;

    public static TrackEventBuilder create() {
        TrackEventBuilder builder = new TrackEventBuilder();
        builder.event = new TrackEvent();
        builder.event.setTimestamp(System.currentTimeMillis());
        return builder;
    }

    public TrackEventBuilder withType(EventType type) {
        event.setType(type);
        return this;
    }

    public TrackEventBuilder withCategory(String category) {
        event.setCategory(category);
        return this;
    }

    /**
     * A repeated key replaces the earlier value, as HashMap.put does.
     */
    public TrackEventBuilder withParam(String key, Object value) {
        event.getParams().put(key, value);
        return this;
    }

    /**
     * Returns the event itself, not a copy, so later with-calls still change it.
     */
    public TrackEvent getEvent() {
        return event;
    }

    public TrackEventBuilder withPage(String page) {
        event.setPage(page);
        return this;
    }

    public TrackEventBuilder withAction(String action) {
        event.setAction(action);
        return this;
    }
}
